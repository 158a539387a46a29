/*
 * Wires the REST client for apps. provideAppEndpoint creates a DynamicEndpoint from shared
 * preferences and the auth-error subject. provideAppRestAdapter points an injected builder at that
 * endpoint, and provideAppService turns the adapter into an AppService proxy. The @QApp qualifier
 * links these three and keeps them apart from the other modules' adapters, while AppManager
 * resolves to AppManagerImpl.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManager;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.app.endpoints.AppService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class AppModule {
  @Provides @ApplicationScope @QApp RestAdapter provideAppRestAdapter(RestAdapter.Builder restAdapterBuilder,
                                                                                      @QApp DynamicEndpoint endpoint) {
    return restAdapterBuilder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QApp DynamicEndpoint provideAppEndpoint(SharedPreferences sharedPreferences, PublishSubject<AuthErrorEvent> authErrorEventPublishSubject) {
    // The "apps" label is what sets this endpoint apart from the app-instance, circle and device
    // endpoints, which are built the same way.
    return new DynamicEndpoint("apps", sharedPreferences, authErrorEventPublishSubject);
  }

  @Provides @ApplicationScope public AppService provideAppService(@QApp RestAdapter restAdapter) {
    // Taking the @QApp adapter means AppService calls go through the "apps" endpoint rather than
    // any other module's.
    return restAdapter.create(AppService.class);
  }

  @Provides @ApplicationScope AppManager provideAppManager(AppManagerImpl appManager) {
    return appManager;
  }
}
