package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.broadcast.NotificationDismissedIntentService;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.ui.activities.HomeActivity;

import java.io.IOException;
import java.util.Calendar;

/**
 * Utility class to manage notification from G-TAG
 * 
 * 
 */
public class NotificationUtils {

	private static final String TAG = NotificationUtils.class.getSimpleName();

	/**
	 * Request code for the ringtone picker
	 */
	public static final int ACTIVITY_RESULT_CODE = 12345;

	/**
	 * Handler to show notifications
	 */
	private static NotificationManager notificationMgr;

	/**
	 * Priavte constructor
	 */
	private NotificationUtils() {

	}

	/**
	 * Returns integer system for storing any notification settings. Settings
	 * are categorized into -
	 * <ol>
	 * <li>In range</li>
	 * <li>Out of range</li>
	 * <li>Vibrate setting</li>
	 * <li>Override priority mode setting</li>
	 * </ol>
	 * 
	 * @param isInRawngeActive
	 *            flag to define in range settings
	 * @param isOutOfRangeActive
	 *            flag to define out of range settings
	 * @param isVibrateEnable
	 *            flag to define vibrate settings
	 * @param isOverridePriorityMode
	 *            flag to override silent mode settings
	 * 
	 * @return
	 */
	public static int getIntegerForNotificationSettings(
			boolean isInRawngeActive, boolean isOutOfRangeActive,
			boolean isVibrateEnable, boolean isOverridePriorityMode) {

		// One bit per setting: in range 16 (0x10), out of range 1, vibrate 8, override priority 2.
		// For example, in range plus vibrate gives 16 | 8 = 24. The result is stored, so these
		// values must match the is...Enabled checks below.
		int rangeSettings = 0;

		if (isInRawngeActive) {
			rangeSettings |= 0x10;
		}

		if (isOutOfRangeActive) {
			rangeSettings |= 1;
		}

		if (isVibrateEnable) {
			rangeSettings |= 8;
		}

		if (isOverridePriorityMode) {
			rangeSettings |= 2;
		}

		return rangeSettings;
	}

	/**
	 * Update range setting
	 * 
	 * @param isInRangeActive
	 * @param isOutRangeActive
	 * @param rangeSettings
	 * @return
	 */
	public static int updateRangeSettings(boolean isInRangeActive,
			boolean isOutRangeActive, int rangeSettings) {

		// Rebuilds the value from the four known bits only, keeping vibrate and override priority
		// from rangeSettings. Any other bits set in rangeSettings are dropped.
		return getIntegerForNotificationSettings(isInRangeActive,
				isOutRangeActive, isVibrateEnabled(rangeSettings),
				isOverridePriorityModeEnabled(rangeSettings));
	}

	/**
	 * flag to notify for in range notifications
	 * 
	 * @param rangeSettings
	 *            - integer stored in db indication range settings
	 * @return
	 */
	public static boolean isInRangeEnabled(int rangeSettings) {

		return isSettingEnabled(16, rangeSettings);
	}

	/**
	 * flag to notify for out of range notifications
	 * 
	 * @param rangeSettings
	 *            - integer stored in db indication range settings
	 * 
	 * @return
	 */
	public static boolean isOutOfRangeEnabled(int rangeSettings) {

		return isSettingEnabled(1, rangeSettings);
	}

	/**
	 * flag to notify vibrate setting
	 * 
	 * @param rangeSettings
	 *            rangeSettings - integer stored in db indication range settings
	 * 
	 * @return
	 */
	public static boolean isVibrateEnabled(int rangeSettings) {
		return isSettingEnabled(8, rangeSettings);
	}

	/**
	 * flag to notify silence mode enable/disable
	 * 
	 * @param rangeSettings
	 *            rangeSettings - integer stored in db indication range settings
	 * 
	 * @return
	 */
	public static boolean isOverridePriorityModeEnabled(int rangeSettings) {
		return isSettingEnabled(2,
				rangeSettings);
	}

	/**
	 * Checks of the setting is enabled for the given setting flag.
	 * 
	 * @param settingType
	 *            - Flag to set the setting
	 * @param rangeSettings
	 *            - Current range setting
	 * @return
	 */
	private static boolean isSettingEnabled(int settingType, int rangeSettings) {

		// True only when every bit of settingType is set. With the single-bit flags used here this
		// is a plain bit test.
		return (rangeSettings & settingType) == settingType;
	}

	/**
	 * Display a notification
	 * 
	 * @param context
	 *            - aplication context
	 * @param notificationTitle
	 *            - notification message
	 * @param selectedTone
	 *            - tone to be played as notification tune
	 * @param notificationId
	 *            - notification id
	 * @param isVibrateDefined
	 *            - defines if the notification needs to vibrate
	 * @param isOverridePriorityMode
	 *            - play the tone using the media player
	 * @param streamVolume
	 *            - volume at which the tone is played
	 * @param gtagAppUser
	 *            - current user with home zone settings
	 */

	public synchronized static void displayNotifications(Context context,
			String notificationTitle, String selectedTone, int notificationId,
			boolean isVibrateDefined, boolean isOverridePriorityMode,
			int streamVolume, GtagAppUser gtagAppUser) {

		// gtagAppUser must not be null, since it is dereferenced here and again for the sound
		// decision.
		boolean isNoficationToBeDisplayedForHomezone = isNotificationToBeDisplayedForHomezone(gtagAppUser);

		if (isNoficationToBeDisplayedForHomezone) {
			// Shared lazily with dismissNotification. Both methods lock on the class, so the field
			// is set once.
			if (notificationMgr == null) {
				notificationMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			// Get open activity intent
			Intent intent = new Intent(context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Time in milliseconds truncated to int, so successive notifications get different
			// request codes and separate PendingIntents instead of reusing one.
			int requestId = (int) Calendar.getInstance().getTimeInMillis();
			PendingIntent pIntent = PendingIntent.getActivity(context,
					requestId, intent, 0);

			/*
			 * On dismiss deletion of the same
			 */
			Intent onCancelIntent = new Intent(context,
					NotificationDismissedIntentService.class);
			// Fixed request code, so every notification shares one delete PendingIntent for the
			// dismissal service.
			PendingIntent pendingInNotification = PendingIntent.getService(
					context, 37659, onCancelIntent, 0);

			// build notification

			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.map_icon)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(notificationTitle)
					.setContentIntent(pIntent)
					.setAutoCancel(true)
					.setStyle(
							new Notification.BigTextStyle()
									.bigText(notificationTitle))
					.setDeleteIntent(pendingInNotification);

			Notification notification = builder.build();

			// Set after build, replacing whatever defaults the builder applied. Only vibration can
			// come from defaults.
			notification.defaults = isVibrateDefined ? Notification.DEFAULT_VIBRATE
					: 0;

			// Sound is added only when the home zone is off or its device is out of range, sleep
			// mode is off and a tone is set. An empty tone means silent.
			if (!gtagAppUser.isHomeZoneActive()
					|| !gtagAppUser.isHomeZoneDeviceInRange()) {

				if (!SleepModeUtil.isSleepModeActive(context)
						&& !StringUtils.isEmpty(selectedTone)) {

					// Override priority plays through SoundPlayerUtility on its own stream, so the
					// notification itself carries no sound in this branch.
					if (isOverridePriorityMode) {

						Log.e(TAG, " >>>>> Play using media player");
						try {

							SoundPlayerUtility.getInstance(context).playSound(
									context, Uri.parse(selectedTone),
									streamVolume);

						} catch (IllegalArgumentException e1) {

							// Playback errors are only logged, and the notification is still
							// posted below.
							Log.e(TAG, "error ", e1);
						} catch (SecurityException e1) {
							Log.e(TAG, "error ", e1);
						} catch (IllegalStateException e1) {
							Log.e(TAG, "error ", e1);
						} catch (IOException e1) {
							Log.e(TAG, "error ", e1);
						}

					}

					else {
						Log.e(TAG, " >>>>> Play Default sound");
						notification.sound = Uri.parse(selectedTone);
					}

				}
			}

			// Posting with an id that is already shown replaces that notification.
			Log.d(TAG, "Notification hash code ID :" + notificationId);
			/*
			 * Display notification
			 */
			notificationMgr.notify(notificationId, notification);
		}
	}

	/**
	 * return the proper tone to play as notification
	 * 
	 * @param ctx
	 * @param resultCode
	 * @param data
	 * @param bleTag
	 * @return
	 */
	public static String updateSelectedRingtone(Context ctx, int resultCode,
			Intent data, BleTag bleTag) {

		String name = null;
		Uri uri = null;

		// Get selected tone
		if (data.getData() != null) {
			// A URI in data wins even when resultCode is not RESULT_OK. data must not be null.
			uri = data.getData();
		} else if (resultCode == Activity.RESULT_OK) {
			uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		}

		// With no pick, the tag's tone is cleared to an empty string, which displayNotifications
		// treats as silent, and the method returns null.
		if (uri == null) {
			if (bleTag != null) {
				bleTag.setSelectedTone("");
			}
		} else {
			// assign new ringtone
			if (bleTag != null) {
				bleTag.setSelectedTone(uri.toString());
			}
			Log.e("", "URI : " + uri.toString());
			name = getCurrentRingtone(ctx, uri.toString());
		}
		return name;
	}

	/**
	 * Get current ringtone name from uri
	 * 
	 * @param ctx
	 * @param mDeviceToneUri
	 * @return
	 */
	public static String getCurrentRingtone(Context ctx, String mDeviceToneUri) {
		String name = null;
		// A null or empty URI returns null without asking RingtoneManager.
		if (!StringUtils.isEmpty(mDeviceToneUri)) {
			Ringtone mRingtone = RingtoneManager.getRingtone(ctx,
					Uri.parse(mDeviceToneUri));
			if (mRingtone != null) {
				name = mRingtone.getTitle(ctx);
			}

		}
		return name;
	}

	/**
	 * Open ringtone picker
	 */
	public static void selectRingtone(Activity ctx, String currentSelecetdTone) {

		// The result comes back to the activity's onActivityResult with ACTIVITY_RESULT_CODE. The
		// picker lists notification tones and preselects the current one when given.
		Intent tmpIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		if (!StringUtils.isEmpty(currentSelecetdTone)) {
			tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(currentSelecetdTone));
		}
		tmpIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		ctx.startActivityForResult(tmpIntent,
				NotificationUtils.ACTIVITY_RESULT_CODE);
	}

	public synchronized static void dismissNotification(Context context,
			int notificationId) {

		if (notificationMgr == null) {
			notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notificationMgr.cancel(notificationId);

	}

	/**
	 * return if the notification should be shown or not
	 * 
	 * @param gtagAppUser
	 * @return
	 */
	private static boolean isNotificationToBeDisplayedForHomezone(
			GtagAppUser gtagAppUser) {

		// Shown unless the home zone is active, its device is in range and home-zone notifications
		// are off.
		return (!gtagAppUser.isHomeZoneActive()
				|| !gtagAppUser.isHomeZoneDeviceInRange() || gtagAppUser
					.isHomeZoneNotificationActive());
	}
}
