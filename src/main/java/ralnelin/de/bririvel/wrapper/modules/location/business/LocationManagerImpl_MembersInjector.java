/*
 * Fills the three injectable fields of a LocationManagerImpl from providers for the location
 * service, the token store and the persistence. The providers are fixed when the injector is
 * constructed. Each injectMembers call asks every provider again, so whether instances are shared
 * depends on how those providers hand them out.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.location.endpoints.LocationService;

public final class LocationManagerImpl_MembersInjector implements MembersInjector<LocationManagerImpl> {
  private final Provider<LocationService> mLocationServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<LocationPersistence> mLocationPersistenceProvider;

  public LocationManagerImpl_MembersInjector(
      Provider<LocationService> mLocationServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<LocationPersistence> mLocationPersistenceProvider) {  
    // These asserts are skipped when assertions are disabled, so a null provider would surface
    // only once injectMembers calls get on it.
    assert mLocationServiceProvider != null;
    this.mLocationServiceProvider = mLocationServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mLocationPersistenceProvider != null;
    this.mLocationPersistenceProvider = mLocationPersistenceProvider;
  }

  @Override
  public void injectMembers(LocationManagerImpl instance) {
    // A null target fails at once, with this message, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mLocationService = mLocationServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mLocationPersistence = mLocationPersistenceProvider.get();
  }

  public static MembersInjector<LocationManagerImpl> create(
      Provider<LocationService> mLocationServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<LocationPersistence> mLocationPersistenceProvider) {  
    return new LocationManagerImpl_MembersInjector(mLocationServiceProvider, mTokenStoreProvider, mLocationPersistenceProvider);
  }
}
