/*
 * Asks the user to retype a password and hands it, together with a UserInfo set by the caller, to
 * UserProfileActivity.executeUserUpdate. The caller must call setParrent and setInput before the
 * user confirms, and neither value is kept in saved state. Both buttons close the dialog with
 * cancel().
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.crm.data.response.UserInfo;
import com.bririvel.gigatag.ui.activities.UserProfileActivity;
import com.bririvel.gigatag.utils.KeyboardUtility;

public class EnterOldPasswordDialogFragment extends DialogFragment {

    private UserProfileActivity mParrent = null;
    private UserInfo mInput = null;

    public EnterOldPasswordDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_enter_password, null);

        builder.setView(view);
        KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(getActivity());
        dismissKeyboardUtility.dismissKeyboardOnTouch(view);
        ((TextView) view.findViewById(R.id.title_popup_enter_passwd)).setText(R.string.retypepassword);
        view.findViewById(R.id.btn_yes).setOnClickListener(new ConfirmListener());
        view.findViewById(R.id.btn_no).setOnClickListener(new CancelListener());
        return builder.create();
    }

    private class ConfirmListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The update runs only when both an input and a parent are set; otherwise confirming
            // just closes the dialog. The dialog is cancelled after the call either way.
            if (mInput != null) {
                final EditText pass = (EditText) getDialog().findViewById(R.id.dlg_old_password);
                if (mParrent != null) {
                    mParrent.executeUserUpdate(mInput, pass.getText().toString());
                }
            }
            getDialog().cancel();
        }
    }

    private class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getDialog().cancel();
        }
    }

    public UserProfileActivity getParrent() {
        return mParrent;
    }

    public void setParrent(UserProfileActivity mAttached) {
        this.mParrent = mAttached;
    }

    /**
     * Profile data submitted on confirm; while it is null, confirm only closes the dialog.
     */
    public void setInput(UserInfo input) {
        this.mInput = input;
    }

}
