/*
 * Shows a checklist of password rules, one checkbox per rule, with met rules ticked and greyed out
 * and unmet ones left unticked. The caller sets each result through the setters before calling
 * show, and onCreateDialog copies them into the checkboxes. The flags are written to the instance
 * state bundle and read back when the dialog is recreated, so the list survives configuration
 * changes. The close button only dismisses the dialog.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririvel.g_tag.R;

public class VerifyPasswordDialogFragment extends DialogFragment {
	public static final String TAG = "Verify Password Dialog Fragment";
	/**
	 * Boxed flags that all start false, so a rule whose setter is never called shows as unmet.
	 */
	private Boolean hasMinLenght = false;
	private Boolean hasNumber = false;
	private Boolean hasSpecialChar = false;
	private Boolean hasLowercaseChar = false;
	private Boolean hasUppercaseChar = false;
	private Boolean isDifferentThanOld = false;
	private Boolean changePassword = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The restore keys must match the ones written in onSaveInstanceState; getBoolean returns
		// false for a missing key.
		if (savedInstanceState != null) {
			hasMinLenght = savedInstanceState.getBoolean("hasMinLenght");
			hasNumber = savedInstanceState.getBoolean("hasNumber");
			hasSpecialChar = savedInstanceState.getBoolean("hasSpecialChar");
			hasLowercaseChar = savedInstanceState.getBoolean("hasLowercaseChar");
			hasUppercaseChar = savedInstanceState.getBoolean("hasUppercaseChar");
			isDifferentThanOld = savedInstanceState.getBoolean("isDifferentThanOld");
			changePassword = savedInstanceState.getBoolean("changePassword");
		}
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder verifyPasswdBuilder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_verify_password, null);
		verifyPasswdBuilder.setView(view);

		((TextView) view.findViewById(R.id.title_popup_verify_passwd)).setText(R.string.dialog_verify_password_title);

		CheckBox check = (CheckBox) view.findViewById(R.id.verify_password_check_minimal_length);
		// A met rule is checked and disabled, and an unmet one is unchecked and left enabled; for
		// example, hasNumber true gives a ticked, greyed number box.
		check.setChecked(hasMinLenght);
		check.setEnabled(!hasMinLenght);

		check = (CheckBox) view.findViewById(R.id.verify_password_check_number);
		check.setChecked(hasNumber);
		check.setEnabled(!hasNumber);

		check = (CheckBox) view.findViewById(R.id.verify_password_check_special_character);
		check.setChecked(hasSpecialChar);
		check.setEnabled(!hasSpecialChar);

		check = (CheckBox) view.findViewById(R.id.verify_password_check_lowercase_letter);
		check.setChecked(hasLowercaseChar);
		check.setEnabled(!hasLowercaseChar);

		check = (CheckBox) view.findViewById(R.id.verify_password_check_uppercase_letter);
		check.setChecked(hasUppercaseChar);
		check.setEnabled(!hasUppercaseChar);

		// The different-than-old row is touched only when changePassword is set; otherwise its
		// visibility stays as the layout defines it. NewForgotPasswordDialogFragment never calls
		// setChangePassword, so that flow leaves the row untouched.
		if (changePassword) {
			CheckBox checkDifferentThanOldPass = (CheckBox) view
					.findViewById(R.id.verify_password_check_different_than_old);
			checkDifferentThanOldPass.setChecked(isDifferentThanOld);
			checkDifferentThanOldPass.setEnabled(!isDifferentThanOld);
			checkDifferentThanOldPass.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VerifyPasswordDialogFragment.this.getDialog().dismiss();

			}
		});
		// Create the AlertDialog object and return it
		return verifyPasswdBuilder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving every flag lets onCreateDialog rebuild the same checklist after the fragment is
		// recreated.
		outState.putBoolean("hasMinLenght", hasMinLenght);
		outState.putBoolean("hasNumber", hasNumber);
		outState.putBoolean("hasSpecialChar", hasSpecialChar);
		outState.putBoolean("hasLowercaseChar", hasLowercaseChar);
		outState.putBoolean("hasUppercaseChar", hasUppercaseChar);
		outState.putBoolean("isDifferentThanOld", isDifferentThanOld);
		outState.putBoolean("changePassword", changePassword);
	}

	/**
	 * The setters only store values; they take effect only when called before onCreateDialog runs,
	 * since the view is not updated afterwards.
	 */
	public void setMinLenghtCheck(boolean value) {
		this.hasMinLenght = value;
	}

	public void setNumberCheck(boolean value) {
		this.hasNumber = value;
	}

	public void setSpecialCharCheck(boolean value) {
		this.hasSpecialChar = value;
	}

	public void setLowercaseCharCheck(boolean value) {
		this.hasLowercaseChar = value;
	}

	public void setUpercaseCharCheck(boolean value) {
		this.hasUppercaseChar = value;
	}

	public void setChangePassword(boolean value) {
		this.changePassword = value;
	}

	public void setDifferentThanOld(boolean value) {
		this.isDifferentThanOld = value;
	}

}
