/*
 * Fills the three injected fields of a CircleManagerImpl from Providers. Each injectMembers call
 * asks every provider again, so whether instances are shared depends on how each provider is
 * scoped, not on this class. The constructor and create only store the providers.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.circle.endpoints.CircleService;

public final class CircleManagerImpl_MembersInjector implements MembersInjector<CircleManagerImpl> {
  private final Provider<CircleService> mCircleServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<CirclePersistence> mCirclePersistenceProvider;

  public CircleManagerImpl_MembersInjector(Provider<CircleService> mCircleServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<CirclePersistence> mCirclePersistenceProvider) {  
    // These asserts run only with JVM assertions enabled; otherwise a null provider surfaces later
    // as a NullPointerException inside injectMembers.
    assert mCircleServiceProvider != null;
    this.mCircleServiceProvider = mCircleServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mCirclePersistenceProvider != null;
    this.mCirclePersistenceProvider = mCirclePersistenceProvider;
  }

  @Override
  public void injectMembers(CircleManagerImpl instance) {  
    // A null target is rejected before any provider is queried, so no provider is called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mCircleService = mCircleServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mCirclePersistence = mCirclePersistenceProvider.get();
  }

  public static MembersInjector<CircleManagerImpl> create(Provider<CircleService> mCircleServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<CirclePersistence> mCirclePersistenceProvider) {  
    return new CircleManagerImpl_MembersInjector(mCircleServiceProvider, mTokenStoreProvider, mCirclePersistenceProvider);
  }

}
