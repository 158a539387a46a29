package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.content.Intent;

import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.activities.LoginActivity;

/**
 * This class provides functionality to navigate to next activity in login flow
 * 
 */
public abstract class LoginUtil {

	private final Activity mContext;
	private Intent nextIntent = null;

	/**
	 * Subclasses decide how the built intent is started, through startActivityCallback.
	 */
	protected LoginUtil(Activity context) {

		mContext = context;

	}

	/**
	 * this returns the next activity in login flow
	 * 
	 * @return
	 */
	public Intent getNextIntent() {
		// Null until goToLogin or goToHomePage has run. After that it holds the most recent
		// target.
		return nextIntent;
	}

	/**
	 * Navigate to login page
	 */
	public void goToLogin() {

		nextIntent = new Intent(mContext, LoginActivity.class);

		addFlagsToIntent(nextIntent);

		startActivityCallback(nextIntent);
	}

	/**
	 * Navigate to home page (main activity)
	 */
	public void goToHomePage() {

		nextIntent = new Intent(mContext, HomeActivity.class);

		addFlagsToIntent(nextIntent);

		startActivityCallback(nextIntent);

	}

	// Add few flags to clear all the activities.
	private void addFlagsToIntent(Intent intent) {
		// CLEAR_TOP removes activities stacked above the target if it is already in the task. Both
		// targets get the same flags.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	protected abstract void startActivityCallback(Intent intent);
}
