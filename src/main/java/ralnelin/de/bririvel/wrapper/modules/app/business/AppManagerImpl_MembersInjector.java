/*
 * Dagger members injector that fills AppManagerImpl's three injected fields from providers it
 * holds since construction. The factory calls it right after the empty constructor runs.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.app.endpoints.AppService;

public final class AppManagerImpl_MembersInjector implements MembersInjector<AppManagerImpl> {
  private final Provider<AppService> mAppServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<AppPersistence> mAppPersistenceProvider;

  public AppManagerImpl_MembersInjector(
      Provider<AppService> mAppServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<AppPersistence> mAppPersistenceProvider) {  
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and throws a NullPointerException later, when injectMembers calls it.
    assert mAppServiceProvider != null;
    this.mAppServiceProvider = mAppServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mAppPersistenceProvider != null;
    this.mAppPersistenceProvider = mAppPersistenceProvider;
  }

  @Override
  public void injectMembers(AppManagerImpl instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injected instance, so whether that instance is shared
    // or new depends on the provider's scope.
    instance.mAppService = mAppServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mAppPersistence = mAppPersistenceProvider.get();
  }

  /**
   * Static entry point that creates an injector from the three providers, in the constructor's
   * order.
   */
  public static MembersInjector<AppManagerImpl> create(
      Provider<AppService> mAppServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<AppPersistence> mAppPersistenceProvider) {  
    return new AppManagerImpl_MembersInjector(
        mAppServiceProvider, mTokenStoreProvider, mAppPersistenceProvider);
  }
}
