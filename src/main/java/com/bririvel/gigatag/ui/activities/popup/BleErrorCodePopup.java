/*
 * Shows a title-less host for a non-cancelable info dialog reporting a received BLE error, and
 * finishes the activity once the user presses OK.
 */
package com.bririvel.gigatag.ui.activities.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;

/**
 * on opening this activity a popup which dispalys information about a received ble error will be displayed
 * 
 */
public class BleErrorCodePopup extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        InfoDialogFragment infoDialog = new InfoDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.INFO), getString(R.string.ble_error_received));
        infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

            @Override
            public void onUserClickOK(String type) {
                finish();
            }
        });

        // Because the dialog cannot be cancelled, back presses and outside taps do not close it,
        // so the OK callback is the only path that calls finish().
        infoDialog.setCancelable(false);
        infoDialog.show(getFragmentManager(), "info");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it does nothing; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }
}
