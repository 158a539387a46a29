// Stand-in for Play services' LocationRequest: a value holder for a location update request.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Defaults here are high accuracy and interval 0, whereas Play services' create() defaults to
     * balanced power accuracy and a one-hour interval.
     */
    private int priority = PRIORITY_HIGH_ACCURACY;
    private long expirationDuration = Long.MAX_VALUE;
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** Read by the ReactiveLocationProvider stand-in. */
    public long getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + priority + " interval=" + interval + " expiration=" + expirationDuration + "]";
    }
}
