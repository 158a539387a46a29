/*
 * Shows one of three prompts, chosen by an int extra in the launching intent: a location
 * confirmation, an update notice that can open the home screen, or the system request to enable
 * Bluetooth. New intents are routed through onNewIntent into the same display method, so dialogs
 * can stack on one instance. A static counter tracks the open location and update dialogs. The
 * activity finishes when the last counted dialog is answered or, after the Bluetooth prompt, when
 * none is open.
 */
package com.bririvel.gigatag.ui.activities.popup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * activity that display a popup to users with diffren scenarios
 * 
 * 
 */
public class PopupActivity extends Activity {


    /**
     * The extra under this key selects the prompt; if the key is absent, getIntExtra returns 0,
     * which matches no type and nothing is shown.
     */
    public static final String DIALOG_TYPE =  "dialog_type";

    public static final int DISPLAY_LOCATION_ENABLE_DIALOG = 1;
    public static final int DISPLAY_NOTIFICATION_DIALOG = 2;
    public static final int DISPLAY_BLUETOOTH_DISABLED_DIALOG = 3;

    /**
     * Static, so it is shared by every instance; while it is set, further update requests are
     * ignored, and either button clears it.
     */
    private static boolean isUpdateNotificationDisplayed = false;
    /**
     * Counts the open location and update dialogs but not the Bluetooth request. It is incremented
     * after show() and decremented in finishActivity().
     */
    private static AtomicInteger numberOfPopups = new AtomicInteger(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        displayPopup();
    }

    /**
     * Finishes only when the decremented count reaches zero or below. For example, with two
     * stacked dialogs the first answer takes it from 2 to 1 and keeps the activity, and the second
     * takes it to 0 and finishes.
     */
    private void finishActivity() {
        if (numberOfPopups.decrementAndGet() <= 0) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // displayPopup reads getIntent(), so the stored intent must be replaced first; otherwise
        // the previous dialog type would be shown again.
        setIntent(intent);
        displayPopup();
    }

    private void displayPopup() {
        final Intent intent = getIntent();
        Log.e("=========== ", "Display POPUP");
        if (intent != null) {
            final int dialogToDisplay = intent.getIntExtra(DIALOG_TYPE, 0);
            if (dialogToDisplay == DISPLAY_LOCATION_ENABLE_DIALOG) {
                final ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
                infoDialog.setResourcesForDialog(getString(R.string.enable_location_services_title),
                        getString(R.string.enable_location_services_msg));
                infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

                    @Override
                    public void onUserClickYes() {
                        final Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(locationIntent);
                        infoDialog.dismiss();
                        finishActivity();
                    }

                    @Override
                    public void onUserClickNo() {
                        infoDialog.dismiss();
                        finishActivity();
                    }

                });

                infoDialog.setCancelable(false);
                infoDialog.show(getFragmentManager(), "info");
                // The increment follows show(), matching the decrement each button performs
                // through finishActivity().
                numberOfPopups.incrementAndGet();

            } else if (dialogToDisplay == DISPLAY_NOTIFICATION_DIALOG) {
                // A repeated update request is dropped without touching the counter, so the count
                // stays at one dialog.
                if (!isUpdateNotificationDisplayed) {
                    final ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
                    infoDialog.setResourcesForDialog(getString(R.string.INFO),
                            getString(R.string.update_in_tags_status));
                    infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

                        @Override
                        public void onUserClickYes() {
                            // The flag is cleared before leaving so that a later update request
                            // can show the dialog again.
                            isUpdateNotificationDisplayed = false;
                            final Intent intent = new Intent(PopupActivity.this, HomeActivity.class);
                            intent.addFlags(0x10008000);
                            startActivity(intent);
                            infoDialog.dismiss();
                            finishActivity();
                        }

                        @Override
                        public void onUserClickNo() {
                            isUpdateNotificationDisplayed = false;
                            infoDialog.dismiss();
                            finishActivity();
                        }
                    });

                    infoDialog.setCancelable(false);
                    infoDialog.show(getFragmentManager(), "info");
                    isUpdateNotificationDisplayed = true;
                    numberOfPopups.incrementAndGet();
                }
            } else if (dialogToDisplay == DISPLAY_BLUETOOTH_DISABLED_DIALOG) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The same request code is checked in onActivityResult to decide whether to close
                // after the prompt.
                startActivityForResult(enableBtIntent, 5463);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The activity closes after the Bluetooth prompt whatever the user chose, unless a
        // counted dialog is still open.
        if (requestCode == 5463) {
            if (numberOfPopups.get() <= 0) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the count itself; zero means no location or update dialog is open.
     */
    public static int isAnyPopupDisplayed() {
        return numberOfPopups.get();

    }
}
