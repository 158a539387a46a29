/*
 * Fills the three @Inject fields of a GTagManagerImpl from Dagger providers.
 * GTagManagerImpl_Factory calls injectMembers right after construction.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.GtagService;

public final class GTagManagerImpl_MembersInjector
    implements MembersInjector<GTagManagerImpl> {
  private final Provider<GtagService> mGtagServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<GTagPersistence> mGTagPersistenceProvider;

  public GTagManagerImpl_MembersInjector(Provider<GtagService> mGtagServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<GTagPersistence> mGTagPersistenceProvider) {  
    // These null checks are Java asserts and have no effect unless assertions are enabled.
    assert mGtagServiceProvider != null;
    this.mGtagServiceProvider = mGtagServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mGTagPersistenceProvider != null;
    this.mGTagPersistenceProvider = mGTagPersistenceProvider;
  }

  @Override
  public void injectMembers(GTagManagerImpl instance) {  
    // A null instance is rejected with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked anew on every injection. Whether the same service, token store and
    // persistence object comes back depends on how that provider is scoped.
    instance.mGtagService = mGtagServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mGTagPersistence = mGTagPersistenceProvider.get();
  }

  /**
   * Static entry point that only wraps the three providers in a new injector.
   */
  public static MembersInjector<GTagManagerImpl> create(
      Provider<GtagService> mGtagServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<GTagPersistence> mGTagPersistenceProvider) {  
    return new GTagManagerImpl_MembersInjector(mGtagServiceProvider, mTokenStoreProvider, mGTagPersistenceProvider);
  }
}
