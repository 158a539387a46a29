/*
 * Runs on the IntentService worker thread and ignores the intent's contents. Every delivered
 * intent just calls stopPlayback on the shared SoundPlayerUtility instance.
 */
package com.bririvel.gigatag.broadcast;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bririvel.gigatag.utils.SoundPlayerUtility;

/*
* Stops the alert sound when a notification is dismissed.
*/
public class NotificationDismissedIntentService extends IntentService {
	
	public static final String TAG = NotificationDismissedIntentService.class.getSimpleName();
	public static final int NOTIFICATION_DISMISSED_CODE = 37659;
	
	public NotificationDismissedIntentService() {
		super("NotificationDismissedIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("", "Notification dismissed");
		SoundPlayerUtility.getInstance(this).stopPlayback();
	}
	
	
}
