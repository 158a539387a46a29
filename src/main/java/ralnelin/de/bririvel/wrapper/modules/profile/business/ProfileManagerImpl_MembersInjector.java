/*
 * Fills the three injected fields of ProfileManagerImpl from Providers held since construction.
 * injectMembers asks every Provider for a value on every call, so whether instances are shared
 * depends on the Providers, not on this class.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.profile.endpoints.ProfileService;

public final class ProfileManagerImpl_MembersInjector implements MembersInjector<ProfileManagerImpl> {
  /**
   * One Provider per injected field of ProfileManagerImpl; the fields are final and are set once
   * in the constructor.
   */
  private final Provider<ProfileService> mProfileServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<ProfilePersistence> mProfilePersistenceProvider;

  public ProfileManagerImpl_MembersInjector(
      Provider<ProfileService> mProfileServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<ProfilePersistence> mProfilePersistenceProvider) {  
    // The asserts only run when assertions are enabled; without them a null Provider fails only on
    // the first injectMembers call.
    assert mProfileServiceProvider != null;
    this.mProfileServiceProvider = mProfileServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mProfilePersistenceProvider != null;
    this.mProfilePersistenceProvider = mProfilePersistenceProvider;
  }

  @Override
  public void injectMembers(ProfileManagerImpl instance) {
    // Rejects a null target with an explicit message before any Provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // All three fields are set before ProfileManagerImpl_Factory.get returns the instance, so get
    // and update in ProfileManagerImpl can rely on them.
    instance.mProfileService = mProfileServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mProfilePersistence = mProfilePersistenceProvider.get();
  }

  /**
   * Static shortcut for the constructor, with the Providers in the same order.
   */
  public static MembersInjector<ProfileManagerImpl> create(
      Provider<ProfileService> mProfileServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<ProfilePersistence> mProfilePersistenceProvider) {
    return new ProfileManagerImpl_MembersInjector(mProfileServiceProvider, mTokenStoreProvider, mProfilePersistenceProvider);
  }
}
