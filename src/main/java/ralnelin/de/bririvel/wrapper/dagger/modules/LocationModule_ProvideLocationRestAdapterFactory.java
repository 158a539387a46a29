/*
 * Builds a RestAdapter for location calls on each get call. It takes a RestAdapter.Builder and a
 * DynamicEndpoint from their providers, passes both to the module's provideLocationRestAdapter,
 * and returns the adapter or throws if it is null.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class LocationModule_ProvideLocationRestAdapterFactory
    implements Factory<RestAdapter> {
  private final LocationModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  /**
   * Which DynamicEndpoint this yields is fixed by whoever creates the factory; nothing here checks
   * a qualifier.
   */
  private final Provider<DynamicEndpoint> endpointProvider;

  public LocationModule_ProvideLocationRestAdapterFactory(LocationModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider) {
    // These are enforced only with assertions enabled. A null provider would otherwise fail later,
    // inside get.
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public RestAdapter get() {
    // The builder is fetched before the endpoint, in the order of the module method's parameters.
    RestAdapter provided = module.provideLocationRestAdapter(
        builderProvider.get(), endpointProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(LocationModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider) {
    return new LocationModule_ProvideLocationRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
