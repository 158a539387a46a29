/*
 * Wires the profile endpoints: a DynamicEndpoint named "profile", built from shared preferences
 * and the auth-error subject, configures a RestAdapter, and that adapter creates the
 * ProfileService. Every binding is application-scoped, so each scope builds these once.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManager;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.profile.endpoints.ProfileService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@Module
public class ProfileModule {

  @Provides @ApplicationScope
  ProfileManager provideProfileManager(ProfileManagerImpl profileManager) {
    return profileManager;
  }

  /**
   * The QProfile qualifier keeps this adapter and endpoint apart from the other RestAdapter and
   * DynamicEndpoint bindings of the same types.
   */
  @Provides @ApplicationScope @QProfile
  RestAdapter provideProfileRestAdapter(RestAdapter.Builder builder,
      @QProfile DynamicEndpoint endpoint) {
    // The builder gets the endpoint object rather than a fixed URL, so the adapter asks the
    // endpoint for its URL when requests are made.
    return builder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QProfile
  DynamicEndpoint provideProfileEndpoint(SharedPreferences preferences,
      PublishSubject<AuthErrorEvent> authErrorSubject) {
    return new DynamicEndpoint("profile", preferences, authErrorSubject);
  }

  @Provides @ApplicationScope
  public ProfileService provideProfileService(@QProfile RestAdapter adapter) {
    return adapter.create(ProfileService.class);
  }
}
