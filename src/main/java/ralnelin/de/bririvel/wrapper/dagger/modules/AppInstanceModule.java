/*
 * Wires the app-instance REST client for injection. A DynamicEndpoint built from shared
 * preferences and the auth-error subject feeds a RestAdapter, and that adapter produces the
 * AppInstanceService implementation. The @QAppInstance qualifier keeps this endpoint and adapter
 * apart from the same types bound by the other modules here, such as @QApp in AppModule.
 * AppInstanceManager resolves to AppInstanceManagerImpl, whose own dependencies the injector
 * supplies.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManager;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints.AppInstanceService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class AppInstanceModule {
  @Provides @ApplicationScope @QAppInstance RestAdapter provideAppInstanceRestAdapter(RestAdapter.Builder restAdapterBuilder,
                                                                                      @QAppInstance DynamicEndpoint endpoint) {
    // The endpoint is set on the injected builder before build, so the adapter gets its server
    // address from this DynamicEndpoint object.
    return restAdapterBuilder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QAppInstance DynamicEndpoint provideAppInstanceEndpoint(SharedPreferences sharedPreferences, PublishSubject<AuthErrorEvent> authErrorEventPublishSubject) {
    // "appinstances" is the only argument that differs from the endpoints built in the other
    // modules, which take the same preference and subject types.
    return new DynamicEndpoint("appinstances", sharedPreferences, authErrorEventPublishSubject);
  }

  @Provides @ApplicationScope public AppInstanceService provideAppInstanceService(@QAppInstance RestAdapter restAdapter) {
    // Retrofit returns a proxy that implements AppInstanceService's annotated methods through the
    // qualified adapter above.
    return restAdapter.create(AppInstanceService.class);
  }

  @Provides @ApplicationScope AppInstanceManager provideAppInstanceManager(AppInstanceManagerImpl appInstancesManager) {
    return appInstancesManager;
  }
}
