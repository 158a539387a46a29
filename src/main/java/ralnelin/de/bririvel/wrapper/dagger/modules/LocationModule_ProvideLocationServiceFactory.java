/*
 * Every get() fetches a RestAdapter from its provider and passes it to provideLocationService,
 * then rejects a null result with a NullPointerException. This class stores only its two inputs,
 * so whether callers share one service depends on the module or on how Dagger wraps the factory.
 * create mirrors the constructor.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.location.endpoints.LocationService;

import retrofit.RestAdapter;

/**
 * Creates the LocationService from this feature's rest adapter.
 */
public final class LocationModule_ProvideLocationServiceFactory
    implements Factory<LocationService> {
  private final LocationModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public LocationModule_ProvideLocationServiceFactory(
      LocationModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public LocationService get() {
    LocationService provided = module.provideLocationService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationService> create(
      LocationModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new LocationModule_ProvideLocationServiceFactory(module, restAdapterProvider);
  }
}
