/*
 * Wires the circles REST client. A DynamicEndpoint made from shared preferences and the auth-error
 * subject is set on an injected RestAdapter builder, and the resulting adapter generates the
 * CircleService implementation. The @QCircles qualifier ties the endpoint, the adapter and the
 * service together and separates them from the app, app-instance and device bindings of the same
 * types. CircleManager resolves to CircleManagerImpl.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManager;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.circle.endpoints.CircleService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class CirclesModule {
  @Provides @ApplicationScope @QCircles RestAdapter provideCirclesRestAdapter(RestAdapter.Builder restAdapterBuilder,
                                                                                      @QCircles DynamicEndpoint endpoint) {
    // The endpoint has to be on the builder before build, because the built adapter takes its
    // address from it.
    return restAdapterBuilder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QCircles DynamicEndpoint provideCirclesEndpoint(SharedPreferences sharedPreferences, PublishSubject<AuthErrorEvent> authErrorEventPublishSubject) {
    // "circles" is the only value that differs from the other modules' endpoint constructors.
    return new DynamicEndpoint("circles", sharedPreferences, authErrorEventPublishSubject);
  }

  @Provides @ApplicationScope public CircleService provideCircleService(@QCircles RestAdapter restAdapter) {
    // Retrofit creates a proxy for CircleService whose annotated methods run through the @QCircles
    // adapter.
    return restAdapter.create(CircleService.class);
  }

  @Provides @ApplicationScope CircleManager provideCircleManager(CircleManagerImpl circleManager) {
    return circleManager;
  }
}
