// Stand-in for the ReactiveLocationProvider library: rx streams over android.location.LocationManager.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /** Emits exactly one item on subscribe, the newest last known fix or null, then completes. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.defer(new Func0<Observable<Location>>() {
            @Override
            public Observable<Location> call() {
                GoogleApiClient client = new GoogleApiClient.Builder(context).build();
                // The library connects the client first and emits nothing when no fix exists; this
                // stub emits getLastLocation of an unconnected client, null included.
                return Observable.just(LocationServices.FusedLocationApi.getLastLocation(client));
            }
        });
    }

    /** Emits every non-null fix of the enabled providers; never completes; unsubscribing removes the updates. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(location);
                        }
                    }
                };
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.removeUpdates(listener);
                    }
                }));
                for (String provider : manager.getProviders(true)) {
                    try {
                        // Only the interval is used here; the library hands the whole request,
                        // priority included, to the fused location API.
                        manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, Looper.getMainLooper());
                    } catch (SecurityException e) {
                        Log.w("ReactiveLocation", "no permission for " + provider, e);
                    }
                }
            }
        });
    }
}
