/*
 * Builds the profile RestAdapter on each get. It takes a builder and a DynamicEndpoint from their
 * providers and passes them to the module's provideProfileRestAdapter, which sets the endpoint on
 * the builder and builds. A null result throws instead of being returned.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class ProfileModule_ProvideProfileRestAdapterFactory
    implements Factory<RestAdapter> {
  private final ProfileModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  /**
   * Expected to carry the QProfile endpoint, though this class only sees an untyped provider and
   * checks nothing.
   */
  private final Provider<DynamicEndpoint> endpointProvider;

  public ProfileModule_ProvideProfileRestAdapterFactory(ProfileModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider) {
    // These are asserts only, so they are active just when the JVM runs with assertions enabled.
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public RestAdapter get() {
    // The builder is fetched before the endpoint, matching the module method's parameter order.
    RestAdapter provided = module.provideProfileRestAdapter(
        builderProvider.get(), endpointProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(ProfileModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider) {
    return new ProfileModule_ProvideProfileRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
