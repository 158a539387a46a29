/*
 * Completes a password reset: the user types a new password twice, it is checked locally, and then
 * it is sent to the server with the email and temporary password passed in the fragment arguments.
 * It reuses the change-password layout from its parent, hiding the old-password row and binding
 * the save and cancel buttons in onResume. Success leads to the login screen with the stored
 * password cleared, and cancelling finishes the activity and opens the startup screen. Errors and
 * results are reported through a new InfoDialogFragment.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.LoginActivity;
import com.bririvel.gigatag.ui.activities.StartupActivity;

public class NewForgotPasswordDialogFragment extends ChangePasswordDialogFragment {

	/**
	 * Argument keys; both must be in the arguments Bundle before the dialog is created, since
	 * onCreateDialog reads them through getArguments().
	 */
	public final static String TEMP_PASSWD = "oldpasswd";
	public final static String EMAIL = "email";
	private static final String TAG = "ForgotPasswordDialog";
	private static final int PASS_LENGTH = 8;

	private Dialog mDialog;
	private String mTempPasswd;
	private String mEmail;
	private Button saveButtton ;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		this.mTempPasswd = getArguments().getString(TEMP_PASSWD);
		this.mEmail = getArguments().getString(EMAIL);
		return dialog;
	}

	@Override
	public void onResume() {
		// hide old password controls
		mDialog = getDialog();
		// The views come from the dialog, so this needs onCreateDialog to have built it; the
		// old-password field and its title are hidden because a reset has no old password.
		EditText oldPasswd = (EditText) mDialog.findViewById(R.id.old_password);
		oldPasswd.setVisibility(View.GONE);
		mDialog.findViewById(R.id.title_old_password).setVisibility(View.GONE);

		// set focus to new password
		final EditText newPasswd = (EditText) mDialog.findViewById(R.id.new_password);
		newPasswd.requestFocus();
		
		final EditText confirmPass = (EditText) mDialog.findViewById(R.id.new_password_retype);

		saveButtton = (Button) mDialog.findViewById(R.id.btn_change_passwd_save);
		saveButtton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String newPassword = newPasswd.getText().toString();
				String confirmPassword = confirmPass.getText().toString();
				// An empty confirmation or a mismatch shows an error dialog and stops; only a
				// matching pair goes on to the strength check, and only a password that passes it
				// reaches the server.
				if (confirmPassword.length() == 0 || !confirmPassword.equals(newPassword)) {
					InfoDialogFragment errorDialog = new InfoDialogFragment();
					errorDialog.setResourcesForDialog(getString(R.string.change_password_title),
							getString(R.string.change_passwd_dont_match), 0, null);
					errorDialog.setCancelable(false);
					errorDialog.show(getFragmentManager(), "info");
				} else if (validatePasswordStrenght(newPassword)) {
					changePassword(newPassword, confirmPassword);
				}
			}
		});

		Button cancelButtton = (Button) mDialog.findViewById(R.id.btn_change_passwd_cancel);
		cancelButtton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.cancel();
			}
		});

		super.onResume();

	}

	private void changePassword(final String passwd, final String retypePassword) {

		// Save stays disabled while the request is pending so a second tap cannot send it again;
		// both callbacks re-enable it.
		saveButtton.setEnabled(false);
		final ApiFacade facade = new ApiFacade(getActivity());
		facade.newPassword(this.mEmail, this.mTempPasswd, passwd, retypePassword,
				new ValueProvider<Response>(getActivity().getApplicationContext()) {

					@Override
					public void onSuccess(Response response) {
						// The response can arrive after the fragment is detached, and getString
						// and getFragmentManager need it attached, so a late result is dropped.
						if (!isAdded()) {
							return;
						}
						InfoDialogFragment dialog = new InfoDialogFragment();
						dialog.setResourcesForDialog(getString(R.string.change_password_title),
								getString(R.string.new_password_req_succesfull), 0, null);
						dialog.setCancelable(false);
						dialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
							@Override
							public void onUserClickOK(String type) {
								Log.d(TAG, " login code response: no error");
								Preferences preferences = new Preferences(
										NewForgotPasswordDialogFragment.this.getActivity().getApplication());
								// Clears the saved password, then opens the login screen in a
								// fresh task so the activities of the reset flow are removed from
								// the back stack.
								preferences.setPassword(null); // Reset password
								Intent intent = new Intent(NewForgotPasswordDialogFragment.this.getActivity()
										.getApplicationContext(), LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								NewForgotPasswordDialogFragment.this.startActivity(intent);
							}
						});
						dialog.show(getFragmentManager(), "info");
						saveButtton.setEnabled(true);
					}

					@Override
					public void onFail(Exception exception) {
						InfoDialogFragment dialog = new InfoDialogFragment();
						dialog.setResourcesForDialog(getString(R.string.change_password_title),
								getString(R.string.new_password_unexpected_error), 0, null);
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "info");
						saveButtton.setEnabled(true);
					}

					@Override
					public void resendRequest() {

					}
				});
	};

	boolean validatePasswordStrenght(String newPasswd) {
		boolean ret = true;
		// String.matches requires each resource pattern to match the whole password, not just a
		// part of it.
		Boolean hasMinLenght = (newPasswd.length() >= PASS_LENGTH);
		Boolean hasNumber = newPasswd.matches(getString(R.string.password_strenght_number));
		Boolean hasSpecialChar = newPasswd.matches(getString(R.string.password_strenght_special));
		Boolean hasLowercaseChar = newPasswd.matches(getString(R.string.password_strenght_lowercase));
		Boolean hasUppercaseChar = newPasswd.matches(getString(R.string.password_strenght_uppercase));

		// Any failed rule opens VerifyPasswordDialogFragment with all five results so the user
		// sees which ones pass; for example, a seven-character password sets hasMinLenght false
		// and the method returns false even if every pattern matches.
		if (!hasMinLenght || !hasNumber || !hasSpecialChar || !hasLowercaseChar || !hasUppercaseChar) {
			FragmentManager fragmentManager = getFragmentManager();
			VerifyPasswordDialogFragment newFragment = new VerifyPasswordDialogFragment();
			newFragment.setMinLenghtCheck(hasMinLenght);
			newFragment.setNumberCheck(hasNumber);
			newFragment.setSpecialCharCheck(hasSpecialChar);
			newFragment.setLowercaseCharCheck(hasLowercaseChar);
			newFragment.setUpercaseCharCheck(hasUppercaseChar);
			newFragment.show(fragmentManager, "VerifyPasswordFragment");

			ret = false;
		}

		return ret;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling abandons the reset: the hosting activity finishes and the startup activity is
		// started with FLAG_ACTIVITY_CLEAR_TOP.
		this.getActivity().finish();
		Intent intent = new Intent(getActivity().getApplicationContext(), StartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	};

}
