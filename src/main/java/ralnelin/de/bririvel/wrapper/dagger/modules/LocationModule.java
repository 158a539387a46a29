/*
 * Wires the location feature in ApplicationScope: a DynamicEndpoint qualified @QLocation feeds the
 * @QLocation RestAdapter, which yields LocationService. LocationManager is bound to its
 * implementation.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManager;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.location.endpoints.LocationService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class LocationModule {

    @Provides
    @ApplicationScope
    LocationManager provideLocationManager(LocationManagerImpl locationManager) {
        // Callers asking for LocationManager receive the injected LocationManagerImpl unchanged.
        return locationManager;
    }

    @Provides
    @ApplicationScope
    @QLocation
    RestAdapter provideLocationRestAdapter(RestAdapter.Builder builder, @QLocation DynamicEndpoint endpoint) {
        // The endpoint is set on the builder before build(), so the adapter uses the @QLocation
        // endpoint.
        builder.setEndpoint(endpoint);
        return builder.build();
    }

    @Provides
    @ApplicationScope
    @QLocation
    DynamicEndpoint provideLocationEndpoint(SharedPreferences preferences, PublishSubject<AuthErrorEvent> authErrorSubject) {
        // The same construction as the other modules' endpoints, with its own name string passed
        // as given.
        return new DynamicEndpoint("locations", preferences, authErrorSubject);
    }

    @Provides
    @ApplicationScope
    public LocationService provideLocationService
            (@QLocation RestAdapter adapter) {

        // Retrofit creates a LocationService implementation that sends its calls through this
        // adapter.
        return adapter.create(LocationService.class);
    }
}
