package com.bririvel.gigatag.utils;

import com.bririvel.gigatag.GtagApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 *
 * @description Google Analytics helper class
 */
public class Analytics {
	private Analytics() {
	}

	public interface CATEGORY {
		public static final String TECHNICAL = "Technical";
		public static final String USERACTION = "UserAction";
	}

	public interface ACTION {
		public static final String SELECT = "Select";
		public static final String STATISTICS = "Statistics";
	}

	/**
	 * 
	 * @param application
	 * @param category
	 *            .CATEGORY
	 * @param action
	 *            .ACTION
	 * @param label
	 * @param value
	 */
	public static synchronized void sendEvent(final GtagApplication application, final String category,
			final String action, final String label, final long value) {
		// With a null application the event is silently dropped.
		if (application != null) {
			// Google analytics code
			//put it in a different thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					Tracker tracker = application.getTracker();
					// This is set on the shared tracker, so it also applies to every later hit
					// sent through it.
					tracker.setAnonymizeIp(true);
					tracker.send(new HitBuilders.EventBuilder()
							  .setCategory(category)
							  .setAction(action)
							  .setLabel(label)
							  .setValue(value)
							  .build());					
				}
			}).start();
		}
	}

	/**
	 * This method sends the View information to google analytics.
	 * 
	 * @param application
	 * @param screenName
	 */
	public static synchronized void sendScreenView(final GtagApplication application, final String screenName) {
		if (application != null) {
			// Google analytics code
			//put it in a different thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					Tracker tracker = application.getTracker();
					// The screen name stays on the tracker and is attached to later hits until it
					// is changed.
					synchronized (tracker) {
						tracker.setScreenName(screenName);
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
					}
				}
			}).start();
		}
	}
}
