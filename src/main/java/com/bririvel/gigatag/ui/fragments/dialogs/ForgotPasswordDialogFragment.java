/*
 * Collects an email address and asks the server, through ApiFacade.forgotPassword, to send a
 * password reset message. The send button is enabled only while the email field has text. Pressing
 * it disables the button and issues the request with a ValueProvider that reports the outcome. An
 * "ok" response replaces this dialog with an info notice, and a failed request replaces it with a
 * bad-email error. Both callbacks first check that the fragment is still attached, because the
 * response can arrive after it has left its activity.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.utils.KeyboardUtility;

public class ForgotPasswordDialogFragment extends DialogFragment {

    public ForgotPasswordDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_forgot_password, null);

        builder.setView(view);
        KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(getActivity());
        dismissKeyboardUtility.dismissKeyboardOnTouch(view);
        // Starts disabled because the email field starts empty.
        view.findViewById(R.id.btn_yes).setEnabled(false);
        view.findViewById(R.id.btn_yes).setOnClickListener(new SaveListener());
        view.findViewById(R.id.btn_no).setOnClickListener(new CancelListener());
        ((EditText) view.findViewById(R.id.forgot_pass_email)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button tracks only whether the field has any text; no email format is
                // checked here.
                view.findViewById(R.id.btn_yes).setEnabled(charSequence.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return builder.create();
    }

    private class SaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Dialog dlg = getDialog();
            // Disabled before sending so a second tap cannot start another request; the next edit
            // of the email field re-enables it.
            dlg.findViewById(R.id.btn_yes).setEnabled(false);
            final EditText email = (EditText) dlg.findViewById(R.id.forgot_pass_email);
            // If the dialog has no email field, it simply closes.
            if (email == null) {
                dlg.dismiss();
            } else {
                if (email.getText().toString().length() > 0) {
                    final ApiFacade apiFacade = new ApiFacade(v.getContext());
                    apiFacade.forgotPassword(
                            email.getText().toString(),
                            new ValueProvider<Response>(ForgotPasswordDialogFragment.this.getActivity().getApplicationContext()) {
                                @Override
                                public void onSuccess(Response response) {
                                    // A response whose status is not "ok" does nothing, so the
                                    // dialog stays open with the button disabled until the email
                                    // is edited. The isAdded check avoids calling getString and
                                    // getActivity on a fragment that has left its activity, where
                                    // getString would throw.
                                    if ("ok".equals(response.getmStatus()) && ForgotPasswordDialogFragment.this.isAdded()) {
                                        InfoDialogFragment infoDialog = new InfoDialogFragment();
                                        infoDialog.setResourcesForDialog(ForgotPasswordDialogFragment.this.getString(R.string.INFO),
                                                ForgotPasswordDialogFragment.this.getString(R.string.forgot_password_message_sent), 0, null);
                                        infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
                                            @Override
                                            public void onUserClickOK(final String type) {

                                            }
                                        });
                                        // This notice can be cancelled, unlike the error dialogs,
                                        // which need an OK tap.
                                        infoDialog.setCancelable(true);
                                        infoDialog.show(ForgotPasswordDialogFragment.this.getActivity().getFragmentManager(), "info");
                                        ForgotPasswordDialogFragment.this.dismiss();
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    if (ForgotPasswordDialogFragment.this.isAdded()) {
                                        // The dialog may already be gone, so it is closed only if
                                        // present; the error is then shown on this fragment's
                                        // manager.
                                        if (ForgotPasswordDialogFragment.this.getDialog() != null) {
                                            ForgotPasswordDialogFragment.this.getDialog().dismiss();
                                        }
                                        InfoDialogFragment errorDialog = new InfoDialogFragment();
                                        errorDialog.setResourcesForDialog(ForgotPasswordDialogFragment.this.getString(R.string.forgot_password_popup_title),
                                                ForgotPasswordDialogFragment.this.getString(R.string.dialog_forgot_bad_email), 0, null);
                                        errorDialog.setCancelable(false);
                                        errorDialog.show(ForgotPasswordDialogFragment.this.getFragmentManager(), "info");
                                    }
                                }

                                @Override
                                public void resendRequest() {
                                    ApiFacade apiFacade = new ApiFacade(ForgotPasswordDialogFragment.this.getActivity());
                                    apiFacade.forgotPassword(email.getText().toString(), this);
                                }
                            });
                }else{

                    // Reached only with an empty field, which the disabled button normally
                    // prevents; the user is asked to enter an email and the button stays disabled.
                    InfoDialogFragment errorDialog = new InfoDialogFragment();
                    errorDialog.setResourcesForDialog(ForgotPasswordDialogFragment.this.getString(R.string.forgot_password_popup_title),
                            ForgotPasswordDialogFragment.this.getString(R.string.forgot_passwd_enter_email), 0, null);
                    errorDialog.setCancelable(false);
                    errorDialog.show(ForgotPasswordDialogFragment.this.getFragmentManager(), "info");
                }
            }
        }
    }

    private class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            getDialog().cancel();
        }
    }

}
