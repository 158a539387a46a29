// Stand-in for Play services' GeofencingEvent: reads a transition or an error code from the intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "geofence_transition";
    private static final String EXTRA_ERROR_CODE = "geofence_error_code";

    private final int transition;
    private final int errorCode;

    private GeofencingEvent(int transition, int errorCode) {
        this.transition = transition;
        this.errorCode = errorCode;
    }

    /** Never null: an intent without these extras gives no error and transition -1. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return new GeofencingEvent(-1, -1);
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), intent.getIntExtra(EXTRA_ERROR_CODE, -1));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
