// Stand-in for Play services' LocationServices: geofences are kept in process, locations come from LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofenceRegistry();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            try {
                // Takes the newest last-known fix, by fix time, across the enabled LocationManager
                // providers, whereas Play services returns the fused provider's own last location.
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                Log.w("LocationServices", "no location permission", e);
            }
            return newest;
        }
    };

    private LocationServices() {
    }

    /** For tests: the geofences registered now, by request id. */
    public static Map<String, Geofence> geofences() {
        synchronized (GeofencingApi) {
            return new LinkedHashMap<String, Geofence>(((GeofenceRegistry) GeofencingApi).geofences);
        }
    }

    /** For tests: sends the app's PendingIntent as Play services does on a transition (enter 1, exit 2). */
    public static void sendTransition(Context context, int transition) throws PendingIntent.CanceledException {
        synchronized (GeofencingApi) {
            ((GeofenceRegistry) GeofencingApi).pendingIntent.send(context, 0,
                    new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition));
        }
    }

    /** Keeps the registered geofences by request id, and the PendingIntent given last. */
    private static final class GeofenceRegistry implements GeofencingApi {
        private final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();
        private PendingIntent pendingIntent;

        @Override
        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                PendingIntent pendingIntent) {
            for (Geofence geofence : request.geofences) {
                // A request id already present is replaced. No count limit applies here, whereas
                // Play services fails with GEOFENCE_TOO_MANY_GEOFENCES past 100 geofences per app.
                geofences.put(geofence.getRequestId(), geofence);
            }
            // A single PendingIntent serves all geofences here, so a later call replaces it for
            // earlier geofences too, whereas Play services keeps the intent given with each
            // geofence.
            this.pendingIntent = pendingIntent;
            Log.i("LocationServices", "geofences " + geofences.values() + " -> " + pendingIntent);
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }

        @Override
        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
            geofences.keySet().removeAll(geofenceRequestIds);
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    }
}
