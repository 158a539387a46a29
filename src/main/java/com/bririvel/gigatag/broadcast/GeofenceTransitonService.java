package com.bririvel.gigatag.broadcast;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.bririvel.gigatag.utils.NotificationUtils;
import com.bririvel.gigatag.utils.StringUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an
 * Intent containing the transition type and geofence id(s) that triggered the
 * transition. Creates a notification as the output.
 */
public class GeofenceTransitonService extends IntentService {
	

	private final static String TAG = GeofenceTransitonService.class.getSimpleName();
	/**
	 * 30 s, compared against milliseconds since home zone creation.
	 */
	private static final Long MIN_PROXALERT_INTERVAL = (30 * 1000L);
	/**
	 * A fixed ID, so each home zone notification replaces the previous one.
	 */
	private static final int HOMEZONE_NOTFICATION_ID = 87032700;

	/**
	 * Calls the super IntentService(String) constructor with the name for a
	 * worker thread.
	 */
	public GeofenceTransitonService(String name) {
		super(name);
	}

	public GeofenceTransitonService() {
		super("GeofenceTransitonService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "GEOFENCE == onCreate");
	};
	
	/**
	 * The super call still queues the intent for onHandleIntent. START_REDELIVER_INTENT asks the system to
	 * recreate the service if it is killed, delivering the pending intent again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	};
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.d(TAG, "GEOFENCE == onTaskRemoved");
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "GEOFENCE == onDestroy");
	};

	/**
	 * Handles incoming intents.
	 *
	 * @param intent
	 *            sent by Location Services.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "GEOFENCE == onHandleIntent");
		Preferences pref = new Preferences(this);
		BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(this);
		GtagAppUser gtagAppUser = dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// Error events are only logged. No database flag is changed.
		if (geofencingEvent.hasError()) {
			String errorMessage = GoogleUtility.getErrorString(geofencingEvent.getErrorCode());
			Log.e(TAG, errorMessage);
			return;
		}
		// Get the transition type.
		int geofenceTransition = geofencingEvent.getGeofenceTransition();

		// Only enter and exit are handled. Any other transition type is just logged.
		if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
				|| geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

			String geofenceTransitionDetails = getTransitionString(geofenceTransition);
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				// The in-range flag is written before the interval check, so even an enter that
				// gets no notification updates the database.
				dbDataSource.updateHomeZoneDeviceInRange(gtagAppUser.getCurrentUserId(), true);
				long creationTime = gtagAppUser.getHomeZoneCreationTime();
				long diff = new Date().getTime() - creationTime;
				Log.d("test", "ghghg" + diff);
				// An enter less than 30 s after the home zone was created gets no notification.
				// For example, a diff of 12,000 ms returns here.
				if(diff < MIN_PROXALERT_INTERVAL) {
					return;
				}
			} else {
				dbDataSource.updateHomeZoneDeviceInRange(gtagAppUser.getCurrentUserId(), false);
				gtagAppUser.setIsHomeZoneDeviceInRange(false);
				// On exit, each tag marked as disconnected inside the home zone has that flag
				// cleared. It then gets its out-of-range notification now, so a later exit does
				// not notify it again.
				List<BleTag> listOfTags = dbDataSource.getTagsDisconnectedInHomezone();
				for (int i = 0; i < listOfTags.size(); i++) {
					BleTag tag = listOfTags.get(i);

					dbDataSource.setTagDisconnectedInHomeZone(tag.getgTagDefinition().getBdAddr(), false);
					NotificationUtils.displayNotifications(GeofenceTransitonService.this, tag.getFriendlyName() + " " + getString(R.string.noti_out_of_range), tag.getSelectedTone(), StringUtils.getNotifcationHashCode(tag, dbDataSource),
							NotificationUtils.isVibrateEnabled(tag.getRangeSettings()), NotificationUtils.isOverridePriorityModeEnabled(tag.getRangeSettings()), tag.getVolumeLevel(), gtagAppUser);
				}
			}

			// Send notification and log the transition details.
			if (BackendUtil.isUserLoggedIn(new Preferences(this)) && gtagAppUser.isHomeZoneActive()) {
				sendNotification(geofenceTransitionDetails);
			}
			Log.d(TAG, geofenceTransitionDetails);
		} else {
			// Log the error.
			Log.d(TAG, "Invalid geo fence type"+geofenceTransition);
		}
	}

	/**
	 * Gets transition details and returns them as a formatted string.
	 *
	 * @param geofenceTransition
	 *            The ID of the geofence transition.
	 * @return The transition details formatted as String.
	 */
	private String getTransitionString(int geofenceTransition) {

		String geofenceTransitionText = "";
		switch (geofenceTransition) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			geofenceTransitionText = getString(R.string.geofence_transition_enter);
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			geofenceTransitionText = getString(R.string.geofence_transition_leave);
			break;
		default:
			// This text is never reached from onHandleIntent, which passes only enter or exit.
			geofenceTransitionText = "Unknown error";


		}
		return geofenceTransitionText;
	}

	/**
	 * Posts a notification in the notification bar when a transition is
	 * detected. If the user clicks the notification, control goes to the
	 * HomeActivity.
	 */
	private void sendNotification(String notificationDetails) {

		// Create an explicit content Intent that starts the main Activity.
		Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);

		// Construct a task stack.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Add the main Activity to the task stack as the parent.
		stackBuilder.addParentStack(HomeActivity.class);

		// Add the Intent that starts the Activity to the top of the stack.
		stackBuilder.addNextIntent(notificationIntent);

		// Get a PendingIntent containing the entire back stack.
		PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		// Tapping opens HomeActivity with its parent stack. FLAG_UPDATE_CURRENT reuses pending
		// intent 0, replacing its extras.
		Notification.Builder builder = new Notification.Builder(this);

		// Define the notification settings.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setStyle(new Notification.BigTextStyle().bigText(notificationDetails))
				.setContentTitle(getString(R.string.app_name)).setContentText(notificationDetails)
				.setContentIntent(notificationPendingIntent).setAutoCancel(true);

		// Get an instance of the Notification manager
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Issue the notification
		mNotificationManager.notify(HOMEZONE_NOTFICATION_ID, builder.build());
	}
}
