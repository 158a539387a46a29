/*
 * On each get(), a RestAdapter is taken from restAdapterProvider and given to
 * provideCircleService, and the returned service is checked for null before it is returned. Both
 * constructor arguments are checked only by assert, which does nothing unless assertions are
 * enabled. create is the static entry point.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.circle.endpoints.CircleService;

import retrofit.RestAdapter;

/**
 * Creates the CircleService from this feature's rest adapter.
 */
public final class CirclesModule_ProvideCircleServiceFactory
    implements Factory<CircleService> {
  private final CirclesModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public CirclesModule_ProvideCircleServiceFactory(
      CirclesModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public CircleService get() {
    CircleService provided = module.provideCircleService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CircleService> create(
      CirclesModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new CirclesModule_ProvideCircleServiceFactory(module, restAdapterProvider);
  }
}
