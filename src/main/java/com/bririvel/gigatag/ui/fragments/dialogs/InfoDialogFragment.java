/*
 * Shows a modal alert built from the dialog_info layout, with an optional title, title icon and
 * message, plus an OK button. Callers fill the fields through setResourcesForDialog before the
 * dialog is shown, because onCreateDialog reads them only when it builds the view. Pressing OK
 * dismisses the dialog and then passes the stored type string to any registered listener.
 * Subclasses reach the inflated view and the message through the protected mView and mMessage
 * after calling super.onCreateDialog.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.utils.StringUtils;

public class InfoDialogFragment extends DialogFragment {

	/**
	 * Callback for the OK button; it receives the type given to setResourcesForDialog, or null if
	 * none was set.
	 */
	public interface OnUserClicksOKListener {
		public void onUserClickOK(String type);
	}

	private String mTitle = null;
	protected CharSequence mMessage = null;
	private int mIconResource = 0;
	private String mType = null;
	protected View mView;
	private OnUserClicksOKListener userClickOKListener = null;

	public InfoDialogFragment() {
		// The fragment's flag decides whether back closes the dialog; callers may still set it.
		setCancelable(false);
	}

	public void setOnUserClickOKListener(OnUserClicksOKListener listener) {
		this.userClickOKListener = listener;
	}

	private void onUserClickOKCheck() {
		if (userClickOKListener != null)
			this.userClickOKListener.onUserClickOK(mType);
	}

	/**
	 * Plain title-and-message form; it clears any icon and type left by an earlier call.
	 */
	public void setResourcesForDialog(String title, CharSequence message) {
		mTitle = title;
		mMessage = message;
		mIconResource = 0;
		mType = null;
	}

	public void setResourcesForDialog(String title, CharSequence string, int iconResource, String type) {
		mTitle = title;
		mMessage = string;
		mIconResource = iconResource;
		// A null type leaves any earlier type in place instead of clearing it.
		if (type != null) {
			mType = type;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);
		AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getActivity());
		// Only the info_view subtree becomes the dialog content, while mView keeps the inflated
		// root used for the lookups below.
		infoBuilder.setView(mView.findViewById(R.id.info_view));

		if ((mMessage != null) && !StringUtils.isEmpty(mMessage.toString())) {
			((TextView) mView.findViewById(R.id.message_text)).setText(mMessage);
		} else {
			mView.findViewById(R.id.message_text).setVisibility(View.GONE);
		}
		((TextView) mView.findViewById(R.id.message_text)).setMovementMethod(new ScrollingMovementMethod());

		if ((mTitle != null) && !StringUtils.isEmpty(mTitle)) {
			((TextView) mView.findViewById(R.id.title_popup)).setText(mTitle);
		} else {
			mView.findViewById(R.id.title_popup).setVisibility(View.GONE);
		}
        // The icon is drawn on the title view, so it does not appear when the title was hidden
        // above.
        if(mIconResource != 0){
            ((TextView) mView.findViewById(R.id.title_popup)).setCompoundDrawablesWithIntrinsicBounds(mIconResource, 0, 0, 0);
        }
		mView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first lets the listener open another dialog or start an activity
				// after this one has closed.
				getDialog().dismiss();
				onUserClickOKCheck();

			}
		});

		// Create the AlertDialog object and return it
		Dialog dialog = infoBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
