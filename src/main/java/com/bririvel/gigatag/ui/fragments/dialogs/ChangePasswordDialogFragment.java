/*
 * Shows a change-password form whose save button stays disabled until the new password earns the
 * full strength score and the retype field has text. PassWatcher re-scores the new password
 * through checkPassStrenght on every edit of either password field, then colours and fills the
 * progress bar. Pressing save runs SaveListener, which checks the fields in a fixed order and lets
 * validatePasswordStrenght list any unmet rule in a separate dialog. Only after all checks pass
 * does it send the old, new and retyped passwords through ApiFacade. Every outcome message goes
 * through showMsg, and a successful change stores the new password in Preferences before the
 * dialog closes.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.StringUtils;

public class ChangePasswordDialogFragment extends DialogFragment {

    /**
     * Minimum length that earns the length point in both checkPassStrenght and
     * validatePasswordStrenght.
     */
    private static final int PASS_LENGTH = 8;
    /**
     * Number of rules checkPassStrenght can award, used to turn its score into a percentage; it
     * has to equal the number of checks made there.
     */
    private static final int MAX_SCORE = 5;

    public ChangePasswordDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_change_password, null);

        builder.setView(view);
        KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(getActivity());
        dismissKeyboardUtility.dismissKeyboardOnTouch(view);
        ((TextView) view.findViewById(R.id.title_popup_change_passwd)).setText(R.string.change_password_title);
        view.findViewById(R.id.btn_change_passwd_save).setOnClickListener(new SaveListener());
        // Starts disabled because both password fields start empty; only PassWatcher enables it.
        view.findViewById(R.id.btn_change_passwd_save).setEnabled(false);
        Button cancelButtton = (Button) view.findViewById(R.id.btn_change_passwd_cancel);
        cancelButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One watcher instance serves both the new and the retype fields, so an edit in either one
        // re-evaluates the save button.
        PassWatcher watcher = new PassWatcher();
        EditText newPasswd = (EditText) view.findViewById(R.id.new_password);
        watcher.mNewPasswd = newPasswd;
        watcher.mConfirmNewPasswd = (EditText) view.findViewById(R.id.new_password_retype);
        watcher.mProgress = (ProgressBar) view.findViewById(R.id.progres_bar_passwd_str_green);
        newPasswd.addTextChangedListener(watcher);
        watcher.mConfirmNewPasswd.addTextChangedListener(watcher);

        view.findViewById(R.id.password_help_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InfoDialogFragment passRequiments = new InfoDialogFragment();
                passRequiments.setResourcesForDialog(ChangePasswordDialogFragment.this.getString(R.string.password_requirements_title),
                        ChangePasswordDialogFragment.this.getString(R.string.password_requirements), 0, null);
                passRequiments.setCancelable(false);
                passRequiments.show(getFragmentManager(), "info");
            }
        });

        return builder.create();
    }

    /**
     * Recomputes strength from the new-password field only, whichever of the two watched fields
     * changed.
     */
    private class PassWatcher implements TextWatcher {

        private EditText mNewPasswd;
        private EditText mConfirmNewPasswd;
        private ProgressBar mProgress;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final Resources mRes = getResources();
            // Integer division maps scores 0 to 5 onto 0, 20, 40, 60, 80 or 100; for example three
            // met rules give 3 * 100 / 5 = 60.
            int mProgressStatus = ((checkPassStrenght(mNewPasswd) * 100) / MAX_SCORE);

            // Scores 0 and 1 (0 or 20 percent) show red, 4 and 5 (80 or 100) show green, and 2 or
            // 3 (40 or 60) show yellow.
            if (mProgressStatus < 35) {
                mProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_red));
            } else if (mProgressStatus > 67) {
                mProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_green));
            } else {
                mProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_yellow));
            }
            // Save becomes available only at 100 percent, meaning all five rules are met, and only
            // while the retype field has text; whether the two fields actually match is checked
            // later, on save.
            getDialog().findViewById(R.id.btn_change_passwd_save).setEnabled((mProgressStatus == 100) && !StringUtils.isEmpty(mConfirmNewPasswd.getText().toString()));
            mProgress.setProgress(mProgressStatus);
        }
    }

    /**
     * Awards one point for each met rule: a length of at least PASS_LENGTH, plus one point for
     * each of four patterns from string resources. A null field is scored as an empty string. The
     * patterns go through String.matches, so each one must match the whole text.
     */
    int checkPassStrenght(EditText mEditTextPass){
        String s;
        int mStrenght = 0;

        if (mEditTextPass != null) {
            s = mEditTextPass.getText().toString();
        } else {
            s = "";
        }
        if (s.length() >= PASS_LENGTH){
            mStrenght++;
        }
        if (s.matches(getString(R.string.password_strenght_lowercase))) {
            mStrenght++;
        }
        if (s.matches(getString(R.string.password_strenght_uppercase))) {
            mStrenght++;
        }
        if (s.matches(getString(R.string.password_strenght_number))) {
            mStrenght++;
        }
        if (s.matches(getString(R.string.password_strenght_special))) {
            mStrenght++;
        }
        return mStrenght;
    }

    /**
     * Applies the same five rules as checkPassStrenght plus a check that the new password differs
     * from the old one, and returns true only when all six hold. Otherwise it opens
     * VerifyPasswordDialogFragment with each result so the user sees which rules failed, and
     * returns false. A null new password is treated as empty, and a null old password counts as
     * different.
     */
    boolean validatePasswordStrenght(String currentPassword, String oldPassword) {
        final String password;
        if (currentPassword != null) {
            password = currentPassword;
        } else {
            password = "";
        }
        Boolean hasMinLenght = password.length() >= PASS_LENGTH;
        Boolean hasNumber = password.matches(getString(R.string.password_strenght_number));
        Boolean hasSpecialChar = password.matches(getString(R.string.password_strenght_special));
        Boolean hasLowercaseChar = password.matches(getString(R.string.password_strenght_lowercase));
        Boolean hasUppercaseChar = password.matches(getString(R.string.password_strenght_uppercase));
        Boolean isDiffThanOld = !password.equals(oldPassword);

        if (hasMinLenght && hasNumber && hasSpecialChar && hasLowercaseChar && hasUppercaseChar && isDiffThanOld) {
            return true;
        }

        FragmentManager fragmentManager = getFragmentManager();
        VerifyPasswordDialogFragment newFragment = new VerifyPasswordDialogFragment();
        newFragment.setMinLenghtCheck(hasMinLenght);
        newFragment.setNumberCheck(hasNumber);
        newFragment.setSpecialCharCheck(hasSpecialChar);
        newFragment.setLowercaseCharCheck(hasLowercaseChar);
        newFragment.setUpercaseCharCheck(hasUppercaseChar);
        newFragment.setChangePassword(true);
        newFragment.setDifferentThanOld(isDiffThanOld);
        newFragment.show(fragmentManager, "VerifyPasswordFragment");
        return false;
    }

    /**
     * Validates in a fixed order: old password present, new password present, strength rules, then
     * retype matching. It stops at the first failure, so only one message or dialog appears per
     * tap.
     */
    private class SaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Dialog dlg = getDialog();
            // Disabled at once so repeated taps cannot send repeated requests; on any failure it
            // stays disabled until the next edit in a password field runs PassWatcher again.
            dlg.findViewById(R.id.btn_change_passwd_save).setEnabled(false);
            final EditText oldPass = (EditText) dlg.findViewById(R.id.old_password);
            final EditText newPass = (EditText) dlg.findViewById(R.id.new_password);
            final EditText confirmPass = (EditText) dlg.findViewById(R.id.new_password_retype);

            if (oldPass.getText().toString().length() == 0) {
                showMsg(getString(R.string.change_passwd_empty));
            } else if (newPass.getText().toString().length() == 0) {
                showMsg(getString(R.string.change_passwd_new_empty));
            } else if (!validatePasswordStrenght(newPass.getText().toString(), oldPass.getText().toString())) {
                // the unmet requirements are already shown by validatePasswordStrenght
            } else if (confirmPass.getText().toString().length() == 0 || !confirmPass.getText().toString().equals(newPass.getText().toString())) {
                showMsg(getString(R.string.change_passwd_dont_match));
            } else {
                // Reached only when every check passed; the three field texts are read again here
                // rather than cached.
                ApiFacade apiFacade = new ApiFacade(ChangePasswordDialogFragment.this.getActivity());
                apiFacade.changePassword(
                        oldPass.getText().toString(),
                        newPass.getText().toString(),
                        confirmPass.getText().toString(),
                        new ValueProvider<Response>(ChangePasswordDialogFragment.this.getActivity()) {
                            @Override
                            public void onSuccess(Response response) {
                                // Any status other than "ok" shows the failure message and leaves
                                // the dialog open.
                                if ("ok".equals(response.getmStatus())) {
                                    showMsg(getString(R.string.change_passwd_success));
                                    final Preferences pref = new Preferences(getActivity());
                                    // The stored value is read from the field at the moment the
                                    // response arrives.
                                    pref.setPassword(newPass.getText().toString());
                                    dismiss();
                                } else {
                                    showMsg(getString(R.string.change_passwd_fail));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                showMsg(getString(R.string.change_passwd_fail));
                            }

                            // Repeats the same request with the current field contents and passes
                            // this same provider, so the retried call gets the same success and
                            // failure handling.
                            @Override
                            public void resendRequest() {
                                ApiFacade apiFacade = new ApiFacade(ChangePasswordDialogFragment.this.getActivity());
                                apiFacade.changePassword(
                                        oldPass.getText().toString(),
                                        newPass.getText().toString(),
                                        confirmPass.getText().toString(), this);
                            }
                        });
            }
        }
    }

    /**
     * Shows the given text in an info dialog titled with the change-password title. Back and
     * outside touches do not close it, and its OK callback does nothing further. It is shown on
     * the activity's fragment manager rather than on this fragment's.
     */
    void showMsg(String errorMsg) {
        final InfoDialogFragment dialog = new InfoDialogFragment();
        dialog.setResourcesForDialog(getString(R.string.change_password_title), errorMsg, 0, null);
        dialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
            @Override
            public void onUserClickOK(final String type) {
            }
        });
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "info");
    }
}
