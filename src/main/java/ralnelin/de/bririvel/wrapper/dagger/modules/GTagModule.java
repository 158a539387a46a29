/*
 * Wires two REST chains whose providers take the same dependency types, plus the GTagManager
 * binding. The @QGTag chain runs endpoint, adapter, GtagService; the @QDiscovery chain runs
 * endpoint, adapter, DiscoveryService. The qualifiers keep the two RestAdapter bindings and the
 * two DynamicEndpoint bindings apart, because each pair shares one type.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManager;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.DiscoveryService;
import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.GtagService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class GTagModule {

    @Provides
    @ApplicationScope
    GTagManager provideGTagManager(GTagManagerImpl gTagManager) {
        // Exposes the injected GTagManagerImpl under its interface type.
        return gTagManager;
    }

    @Provides
    @ApplicationScope
    @QGTag
    RestAdapter provideGtagRestAdapter(RestAdapter.Builder builder, @QGTag DynamicEndpoint endpoint) {
        // The endpoint is set before build(), so this adapter targets the @QGTag endpoint.
        builder.setEndpoint(endpoint);
        return builder.build();
    }

    @Provides
    @ApplicationScope
    @QGTag
    DynamicEndpoint provideGtagEndpoint(SharedPreferences preferences, PublishSubject<AuthErrorEvent> authErrorSubject) {
        return new DynamicEndpoint("gtags", preferences, authErrorSubject);
    }

    @Provides
    @ApplicationScope
    public GtagService provideGTagService
            (@QGTag RestAdapter adapter) {

        // Retrofit creates the GtagService implementation backed by the @QGTag adapter.
        return adapter.create(GtagService.class);
    }

    @Provides
    @ApplicationScope
    @QDiscovery
    DynamicEndpoint provideDiscoveryEndpoint(SharedPreferences preferences, PublishSubject<AuthErrorEvent> authErrorSubject) {
        // Built the same way as the gtag endpoint but with its own name string. Each call creates
        // a separate DynamicEndpoint object.
        return new DynamicEndpoint("discoveries", preferences, authErrorSubject);
    }

    @Provides
    @ApplicationScope
    @QDiscovery
    RestAdapter provideDiscoveryRestAdapter(RestAdapter.Builder builder, @QDiscovery DynamicEndpoint endpoint) {
        // Only the @QDiscovery endpoint is accepted here, so this adapter cannot pick up the gtag
        // endpoint.
        builder.setEndpoint(endpoint);
        return builder.build();
    }

    @Provides
    @ApplicationScope
    public DiscoveryService provideDiscoveryService
            (@QDiscovery RestAdapter adapter) {
        return adapter.create(DiscoveryService.class);
    }

}
