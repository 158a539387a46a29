/*
 * Fills the fourteen injected fields of a UserManagerImpl from javax.inject Providers, as a Dagger
 * MembersInjector. The factory constructs the instance and then calls injectMembers, so the fields
 * stay unset until that call returns. Every provider is asked for a value on each injectMembers
 * call. Whether two managers share a dependency therefore depends on how each provider is scoped,
 * not on this class.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.user.endpoints.UserService;

public final class UserManagerImpl_MembersInjector implements MembersInjector<UserManagerImpl> {
  /**
   * Providers are stored rather than values, so no dependency is created until injectMembers runs.
   */
  private final Provider<UserService> mUserServiceProvider;

  private final Provider<UserPersistence> mUserPersistenceProvider;

  private final Provider<TokenStore> mTokenStoreProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  /**
   * Ten providers share the DynamicEndpoint type, so the compiler cannot tell them apart. Only
   * their position in the constructor decides which field each one fills.
   */
  private final Provider<DynamicEndpoint> appEndpointProvider;

  private final Provider<DynamicEndpoint> appInstanceEndpointProvider;

  private final Provider<DynamicEndpoint> circleEndpointProvider;

  private final Provider<DynamicEndpoint> deviceEndpointProvider;

  private final Provider<DynamicEndpoint> eventsEndpointProvider;

  private final Provider<DynamicEndpoint> gTagEndpointProvider;

  private final Provider<DynamicEndpoint> locationsEndpointProvider;

  private final Provider<DynamicEndpoint> profileEndpointProvider;

  private final Provider<DynamicEndpoint> userEndpointProvider;

  private final Provider<DynamicEndpoint> discoveryEndpointProvider;

  /**
   * The parameter order differs from the field order: the service first, then the ten endpoints,
   * then token store, persistence and preferences. Callers must follow this order, because
   * swapping two DynamicEndpoint providers still compiles but wires the wrong endpoint into the
   * manager.
   */
  public UserManagerImpl_MembersInjector(
      Provider<UserService> mUserServiceProvider,
      Provider<DynamicEndpoint> appEndpointProvider,
      Provider<DynamicEndpoint> appInstanceEndpointProvider,
      Provider<DynamicEndpoint> circleEndpointProvider,
      Provider<DynamicEndpoint> deviceEndpointProvider,
      Provider<DynamicEndpoint> eventsEndpointProvider,
      Provider<DynamicEndpoint> gTagEndpointProvider,
      Provider<DynamicEndpoint> locationsEndpointProvider,
      Provider<DynamicEndpoint> profileEndpointProvider,
      Provider<DynamicEndpoint> userEndpointProvider,
      Provider<DynamicEndpoint> discoveryEndpointProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<UserPersistence> mUserPersistenceProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {  
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and fails with a NullPointerException at its first get in injectMembers.
    assert mUserServiceProvider != null;
    this.mUserServiceProvider = mUserServiceProvider;
    assert mUserPersistenceProvider != null;
    this.mUserPersistenceProvider = mUserPersistenceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mSharedPreferencesProvider != null;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    assert appEndpointProvider != null;
    this.appEndpointProvider = appEndpointProvider;
    assert appInstanceEndpointProvider != null;
    this.appInstanceEndpointProvider = appInstanceEndpointProvider;
    assert circleEndpointProvider != null;
    this.circleEndpointProvider = circleEndpointProvider;
    assert deviceEndpointProvider != null;
    this.deviceEndpointProvider = deviceEndpointProvider;
    assert eventsEndpointProvider != null;
    this.eventsEndpointProvider = eventsEndpointProvider;
    assert gTagEndpointProvider != null;
    this.gTagEndpointProvider = gTagEndpointProvider;
    assert locationsEndpointProvider != null;
    this.locationsEndpointProvider = locationsEndpointProvider;
    assert profileEndpointProvider != null;
    this.profileEndpointProvider = profileEndpointProvider;
    assert userEndpointProvider != null;
    this.userEndpointProvider = userEndpointProvider;
    assert discoveryEndpointProvider != null;
    this.discoveryEndpointProvider = discoveryEndpointProvider;
  }

  @Override
  public void injectMembers(UserManagerImpl instance) {  
    // Fails early with a clear message instead of a bare NullPointerException on the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    // Writes the fields directly, which works because UserManagerImpl declares them
    // package-private and this class is in the same package. Making those fields private would
    // break these assignments.
    instance.mUserService = mUserServiceProvider.get();
    instance.mUserPersistence = mUserPersistenceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mSharedPreferences = mSharedPreferencesProvider.get();
    instance.appEndpoint = appEndpointProvider.get();
    instance.appInstanceEndpoint = appInstanceEndpointProvider.get();
    instance.circleEndpoint = circleEndpointProvider.get();
    instance.deviceEndpoint = deviceEndpointProvider.get();
    instance.eventsEndpoint = eventsEndpointProvider.get();
    instance.gTagEndpoint = gTagEndpointProvider.get();
    instance.locationsEndpoint = locationsEndpointProvider.get();
    instance.profileEndpoint = profileEndpointProvider.get();
    instance.userEndpoint = userEndpointProvider.get();
    instance.discoveryEndpoint = discoveryEndpointProvider.get();
  }

  /**
   * Takes its providers in exactly the constructor's order and passes them through unchanged.
   */
  public static MembersInjector<UserManagerImpl> create(
      Provider<UserService> mUserServiceProvider,
      Provider<DynamicEndpoint> appEndpointProvider,
      Provider<DynamicEndpoint> appInstanceEndpointProvider,
      Provider<DynamicEndpoint> circleEndpointProvider,
      Provider<DynamicEndpoint> deviceEndpointProvider,
      Provider<DynamicEndpoint> eventsEndpointProvider,
      Provider<DynamicEndpoint> gTagEndpointProvider,
      Provider<DynamicEndpoint> locationsEndpointProvider,
      Provider<DynamicEndpoint> profileEndpointProvider,
      Provider<DynamicEndpoint> userEndpointProvider,
      Provider<DynamicEndpoint> discoveryEndpointProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<UserPersistence> mUserPersistenceProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {  
    return new UserManagerImpl_MembersInjector(
      mUserServiceProvider, 
      appEndpointProvider, 
      appInstanceEndpointProvider, 
      circleEndpointProvider, 
      deviceEndpointProvider, 
      eventsEndpointProvider, 
      gTagEndpointProvider, 
      locationsEndpointProvider, 
      profileEndpointProvider, 
      userEndpointProvider, 
      discoveryEndpointProvider, 
      mTokenStoreProvider, 
      mUserPersistenceProvider, 
      mSharedPreferencesProvider);
  }
}
