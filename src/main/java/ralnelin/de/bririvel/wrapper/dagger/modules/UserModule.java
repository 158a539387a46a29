/*
 * Wires the user endpoints. A DynamicEndpoint named "self" gets the base URL through setup, is set
 * on a RestAdapter, and that adapter creates the UserService. A UserManager binding maps to its
 * implementation. Every binding is application-scoped.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.dagger.BaseUrl;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.user.endpoints.UserService;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

/**
 * Handles user/device entity.
 */
@Module
public class UserModule {

  @Provides @ApplicationScope
  UserManager provideUserManager(UserManagerImpl userManager) {
    return userManager;
  }

  /**
   * The QUser qualifier separates this adapter and endpoint from the profile and location ones of
   * the same types.
   */
  @Provides @ApplicationScope @QUser
  RestAdapter provideUserRestAdapter(RestAdapter.Builder builder, @QUser DynamicEndpoint endpoint,
      @BaseUrl String baseUrl) {
    // setup runs before build with the same "self" name used when the endpoint was created. The
    // profile adapter has no such step.
    endpoint.setup("self", baseUrl);
    return builder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QUser
  DynamicEndpoint provideUserEndpoint(SharedPreferences preferences,
      PublishSubject<AuthErrorEvent> authErrorSubject) {
    return new DynamicEndpoint("self", preferences, authErrorSubject);
  }

  @Provides @ApplicationScope
  public UserService provideUserService(@QUser RestAdapter adapter) {
    return adapter.create(UserService.class);
  }
}
