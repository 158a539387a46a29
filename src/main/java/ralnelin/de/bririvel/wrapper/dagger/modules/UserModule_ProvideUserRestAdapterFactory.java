/*
 * Builds the user RestAdapter on each get. It takes a builder, a DynamicEndpoint and the base URL
 * string from three providers and passes them to provideUserRestAdapter, which calls setup on the
 * endpoint before building. A null result throws instead of being returned.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class UserModule_ProvideUserRestAdapterFactory
    implements Factory<RestAdapter> {
  private final UserModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;
  /**
   * Supplies the string the module receives as its BaseUrl-qualified parameter. This class itself
   * sees only a plain String provider.
   */
  private final Provider<String> baseUrlProvider;

  public UserModule_ProvideUserRestAdapterFactory(UserModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider,
      Provider<String> baseUrlProvider) {
    // These are asserts, so they run only with assertions enabled; otherwise a null provider fails
    // inside get.
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
    assert baseUrlProvider != null;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public RestAdapter get() {
    // Builder, endpoint, then base URL are fetched in that order, matching
    // provideUserRestAdapter's parameters. Each call runs setup on the endpoint again.
    RestAdapter provided = module.provideUserRestAdapter(
        builderProvider.get(), endpointProvider.get(), baseUrlProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(UserModule module,
      Provider<RestAdapter.Builder> builderProvider,
      Provider<DynamicEndpoint> endpointProvider,
      Provider<String> baseUrlProvider) {
    return new UserModule_ProvideUserRestAdapterFactory(
        module, builderProvider, endpointProvider, baseUrlProvider);
  }
}
