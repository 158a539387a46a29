package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.broadcast.SleepModeBroadcastReceiver;
import com.bririvel.gigatag.misc.Preferences;

/**
 * A utility class to define when and for how long sleep mode should be on
 * 
 * 
 */
public class SleepModeUtil {

	/**
	 * Special integer to signify that there is no timer set.
	 */
	public static final int NO_DURATION = 0;

	/**
	 * Shared by setTimer and turnOffSleepMode, so cancel matches the PendingIntent that set the
	 * alarm.
	 */
	public static final int REQUEST_CODE_SLEEP_MODE = 25345;

	public static final String ACTION_SLEEP_MODE_OFF = "com.bririvel.gtag.BORADCAST_SLEEP_MODE_OFF";

	/**
	 * Set of time duration for which user can turn sleep mode on.
	 * 
	 * 
	 */
	public static enum Duration {

		/**
		 * Durations are in milliseconds, for example HOUR_1 = 3,600,000. WEEK_1 reads DAY_1 while
		 * the constants are built, so DAY_1 must stay declared before it.
		 */
		MIN_30(30 * 60 * 1000), HOUR_1(60 * 60 * 1000), HOURS_8(8 * 60 * 60 * 1000), DAY_1(
				24 * 60 * 60 * 1000), WEEK_1(7 * DAY_1.getTimeInMili()), MANUAL(
				-146);

		long timeInMili;

		/**
		 * private constructor
		 * 
		 * @param timeIiMili
		 */
		private Duration(long timeIiMili) {

			timeInMili = timeIiMili;
		}

		/**
		 * return time in mili seconds
		 * 
		 * @return
		 */
		public long getTimeInMili() {
			return timeInMili;
		}

	}

	private static SleepModeUtil instance = null;

	/**
	 * private constructor
	 */
	private SleepModeUtil() {

	}

	/**
	 * get instance of this class
	 * 
	 * @return
	 */

	public static SleepModeUtil getInstance() {

		if (instance == null) {
			instance = new SleepModeUtil();
		}

		return instance;
	}

	/**
	 * This method sets the duration for which sleep mode has to be on.
	 * 
	 * @param duration
	 *            - Duration to set for
	 */
	public void setSleepModeOn(Activity context, Duration duration) {

		// Timed durations are stored as an absolute wall-clock deadline: HOUR_1 at time T stores T
		// + 3,600,000. MANUAL stores its own nonzero value and sets no alarm, so it stays on until
		// turned off.
		long currentDurationTime = duration.getTimeInMili();

		// In case of manual do not set timer
		if (duration != Duration.MANUAL) {

			currentDurationTime += System.currentTimeMillis();

			setTimer(context, currentDurationTime);
		}

		new Preferences(context)
				.setSleepModeDuration(currentDurationTime);

		// context.getApplication() must be a GtagApplication, or the cast fails.
		Analytics.sendEvent((GtagApplication) context.getApplication(),
				"UserAction", "Select",
				context.getString(R.string.event_sleep_mode_on), 1L);

	}

	/**
	 * Set alarm for the specified duration
	 * 
	 * @param ctx
	 * @param duration
	 */
	public void setTimer(Context ctx, long duration) {

		Intent myIntent = new Intent(ctx, SleepModeBroadcastReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				REQUEST_CODE_SLEEP_MODE, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		// duration here is an absolute time in milliseconds. Setting the same PendingIntent again
		// replaces any earlier alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, duration, pendingIntent);

		Log.d("", "Set alarm " + duration);
	}

	/**
	 * Turn off sleep mode
	 */
	public void turnOffSleepMode(Context context) {
		Intent myIntent = new Intent(context, SleepModeBroadcastReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE_SLEEP_MODE, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);

		new Preferences(context).setSleepModeDuration(NO_DURATION);

	}

	/**
	 * Check if sleep mode is on
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isSleepModeActive(Context ctx) {

		// Active means only that the stored value is nonzero. The deadline is not compared with
		// the current time, so sleep mode stays active until turnOffSleepMode stores NO_DURATION.
		long durationSet = new Preferences(ctx)
				.getSleepModeDuration(SleepModeUtil.NO_DURATION);
		return durationSet != SleepModeUtil.NO_DURATION;
	}

}
