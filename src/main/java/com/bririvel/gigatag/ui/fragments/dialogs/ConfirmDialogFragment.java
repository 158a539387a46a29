/*
 * Shows a yes/no dialog with an optional title and message and reports the choice to an
 * OnUserConfirmationListener. The caller sets the text with setResourcesForDialog and sets the
 * listener before showing the dialog. Title and message are saved in the instance-state bundle and
 * restored in onCreateDialog. The listener is not saved, so onResume closes any instance that has
 * none.
 */
package com.bririvel.gigatag.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.utils.StringUtils;

public class ConfirmDialogFragment extends DialogFragment {

    private String mTitle = null;
    private String mMessage = null;
    /**
     * Applied to the yes button only when the dialog is built, so it has to be set before the
     * dialog is created.
     */
    private Boolean enableYesButton=true;

    private OnUserConfirmationListener mListener;

    public interface OnUserConfirmationListener {
        void onUserClickYes();
        void onUserClickNo();
    }

    public void setOnUserConfirmationListener(OnUserConfirmationListener listener) {
        this.mListener = listener;
    }

    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    private View mView;

    public void setResourcesForDialog(final String title, final String message) {
        this.mTitle = title;
        this.mMessage = message;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        bundle.putString(KEY_TITLE, mTitle);
        bundle.putString(KEY_MESSAGE, mMessage);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A key missing from the saved bundle leaves whatever value setResourcesForDialog stored.
        if (savedInstanceState != null) {
            final String title = savedInstanceState.getString(KEY_TITLE);
            if (title != null) {
                mTitle = title;
            }
            final String message = savedInstanceState.getString(KEY_MESSAGE);
            if (message != null) {
                mMessage = message;
            }
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        mView = inflater.inflate(R.layout.dialog_confirm, null);
        confirmBuilder.setView(mView.findViewById(R.id.confirm_view));

        // A null or empty message hides the text view rather than leaving a blank line; the title
        // below follows the same rule.
        if (mMessage != null && !StringUtils.isEmpty(mMessage)) {
            ((TextView) mView.findViewById(R.id.message_text)).setText(mMessage);
        } else {
            mView.findViewById(R.id.message_text).setVisibility(View.GONE);
        }
        if (mTitle != null && !StringUtils.isEmpty(mTitle)) {
            ((TextView) mView.findViewById(R.id.title_popup)).setText(mTitle);
        } else {
            mView.findViewById(R.id.title_popup).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.btn_yes).setEnabled(enableYesButton);
        mView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then notifies the listener if one is set; with
                // no listener, a tap only closes the dialog.
                getDialog().dismiss();
                if (mListener != null) {
                    mListener.onUserClickYes();
                }
            }
        });

        mView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if (mListener != null) {
                    mListener.onUserClickNo();
                }
            }
        });
        return confirmBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog recreated by the system has lost its listener, because only title and message
        // are saved, so it closes itself instead of offering buttons that would report to nobody.
        if (mListener == null) {
            getDialog().dismiss();
        }
    }

    public void setEnableYesButton(Boolean enable) {
        this.enableYesButton=enable;
    }
 }
