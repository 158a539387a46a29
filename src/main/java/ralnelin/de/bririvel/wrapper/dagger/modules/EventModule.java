/*
 * Wires the event feature as one chain in ApplicationScope: a DynamicEndpoint qualified @QEvents
 * feeds the RestAdapter with the same qualifier, and that adapter yields EventService.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class EventModule {

    @Provides
    @ApplicationScope
    EventManager provideEventManager(EventManagerImpl eventManager) {
        // Binds the interface to its implementation, so code that asks for EventManager receives
        // the injected EventManagerImpl unchanged.
        return eventManager;
    }

    @Provides
    @ApplicationScope
    @QEvents
    RestAdapter provideEventsRestAdapter(RestAdapter.Builder builder, @QEvents DynamicEndpoint endpoint) {
        // The builder is changed in place, so the endpoint must be set before build() for the new
        // adapter to use it.
        builder.setEndpoint(endpoint);
        return builder.build();
    }

    @Provides
    @ApplicationScope
    @QEvents
    DynamicEndpoint provideEventEndpoint(SharedPreferences preferences, PublishSubject<AuthErrorEvent> authErrorSubject) {
        // The string "events" is passed through as given, together with the shared preferences and
        // the auth-error subject.
        return new DynamicEndpoint("events", preferences, authErrorSubject);
    }

    @Provides
    @ApplicationScope
    public EventService provideEventsService
            (@QEvents RestAdapter adapter) {

        // Retrofit returns an implementation of the EventService interface whose calls go through
        // this adapter.
        return adapter.create(EventService.class);
    }
}
