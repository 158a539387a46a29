package com.bririvel.gigatag.utils;

import android.content.Context;

import com.bririvel.gigatag.misc.Preferences;

/**
 * Utility to check for opitonal login user
 * 
 * 
 */
public class OptionalLoginUtil {

	private Preferences prefs;

	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public OptionalLoginUtil(Context ctx) {
		mContext = ctx;
		prefs = new Preferences(mContext);
	}

	/**
	 * Return if it is non registered user
	 * 
	 * @return
	 */
	public boolean isNonRegisteredUser() {

		// Both an empty stored user name and the placeholder address count as not registered.
		return "".equals(prefs.getUserName(""))
				|| prefs.getUserName("").equals(
						"nouser@company.example");
	}

	/**
	 * Return if it is a NON empty but non registered user
	 * 
	 * @return
	 */
	public boolean isNonEmptyNonRegisterUser() {
		// Matches the placeholder address only, so an empty user name returns false here.
		return prefs.getUserName("").equals(
				"nouser@company.example");
	}

}
