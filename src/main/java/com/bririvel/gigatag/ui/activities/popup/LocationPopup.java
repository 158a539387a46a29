/*
 * Hosts a non-cancelable confirmation dialog that asks the user to enable location services. Yes
 * opens the system location settings screen and No does not; both then dismiss the dialog and
 * finish the activity. The activity therefore lives only as long as the dialog.
 */
package com.bririvel.gigatag.ui.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;

/**
 * In this activity a popup will be displayed which will inform user to enable location
 * 
 * 
 */
public class LocationPopup extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.enable_location_services_title),
                getString(R.string.enable_location_services_msg));
        infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

            @Override
            public void onUserClickYes() {
                final Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started before finish(), so it comes up over the user's
                // task while this title-less host goes away.
                startActivity(locationIntent);
                infoDialog.dismiss();
                finish();
            }

            @Override
            public void onUserClickNo() {
                infoDialog.dismiss();
                finish();
            }

        });
        // With cancelling blocked, the user must pick Yes or No, and those are the only callbacks
        // that finish the activity.
        infoDialog.setCancelable(false);
        infoDialog.show(getFragmentManager(), "info");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the menu key; other keys keep their default behaviour.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }
}
