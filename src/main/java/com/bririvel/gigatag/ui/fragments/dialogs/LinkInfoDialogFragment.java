/*
 * Shows the same dialog as its parent but renders the message as HTML with tappable links. It
 * calls super first so that mView exists, then replaces the scrolling movement method with
 * LinkMovementMethod.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bririvel.g_tag.R;

public class LinkInfoDialogFragment extends InfoDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		((TextView) mView.findViewById(R.id.message_text)).setText(Html.fromHtml(mMessage.toString() ));
		((TextView) mView.findViewById(R.id.message_text)).setMovementMethod(LinkMovementMethod.getInstance());
		return dialog;
	}
}
