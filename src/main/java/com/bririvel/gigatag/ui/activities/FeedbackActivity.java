package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

	private boolean isFeedbackGiven = false;

	/**
	 * Initializing the layout
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_user_feeback, true);
		setTitle(R.string.feedback_menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		/**
		 * If feedback was given, display the response message and close.
		 */
		if (this.isFeedbackGiven) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.feedback_response), Toast.LENGTH_SHORT)
					.show();
			FeedbackActivity.this.finish();
			this.isFeedbackGiven = false;
		}
	}

	/**
	 * Method called from the click of cancel button on the layout. Leads to
	 * the home page.
	 * 
	 * @param view
	 */
	public void onFeedbackCancelButtonClick(View view) {
		goToHomePage();

	}

	/**
	 * Method called from the click of next button on the layout. Sends the
	 * entered feedback message by mail.
	 * 
	 * @param view
	 */

	public void onFeedbackNextButtonClick(View view) {
		Preferences pref = new Preferences(this);
		setFeedbackCounters(pref, -1L, -1);
		EditText mEdit = (EditText) findViewById(R.id.feedback_message);
		String feedbackMessage = mEdit.getText().toString();
		sendFeedbackMail(feedbackMessage);
		// Set last, so that only a completed next-button click triggers the close in onStart.
		this.isFeedbackGiven = true;
	}

}
