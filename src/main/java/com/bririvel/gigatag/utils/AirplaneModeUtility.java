/*
 * Reads the global airplane-mode setting and shows a non-cancelable info dialog about it once. A
 * static flag, never cleared here, suppresses later calls for as long as the class stays loaded.
 */
package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;

/**
 *
 * @description This class manage the Airplane mode
 */
public class AirplaneModeUtility {
	private static boolean isAirplanePopupShowed=false;
	
	private AirplaneModeUtility(){}

	public static boolean isAirplaneModeEnabled(Context context){
		// When the setting is unset it reads as 0, which means off.
		return Settings.Global.getInt(context.getContentResolver(), 
							Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	public static void putApplicationInAirplaneMode(Activity activity){
		if(!isAirplanePopupShowed){
			InfoDialogFragment infoDialog = new InfoDialogFragment();
			infoDialog.setResourcesForDialog(activity.getString(R.string.airplane_mode_title),
					activity.getString(R.string.airplane_mode_msg), 0, null);
			infoDialog.setCancelable(false);
			infoDialog.show(activity.getFragmentManager(), "info");
			isAirplanePopupShowed=true;
		}
	}

}
