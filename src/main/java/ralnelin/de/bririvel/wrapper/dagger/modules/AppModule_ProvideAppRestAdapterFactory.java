/*
 * Builds the app RestAdapter whenever get is called. A builder and a DynamicEndpoint come from
 * their providers and are combined by AppModule.provideAppRestAdapter, which sets the endpoint and
 * calls build. Both providers are fixed at construction, so whoever creates the factory decides
 * which endpoint the adapter uses.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class AppModule_ProvideAppRestAdapterFactory
    implements Factory<RestAdapter> {
  private final AppModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;

  public AppModule_ProvideAppRestAdapterFactory(
      AppModule module, 
      Provider<RestAdapter.Builder> builderProvider, 
      Provider<DynamicEndpoint> endpointProvider) {  
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public RestAdapter get() {  
    // The builder is resolved first and the endpoint second. Every call produces a separate
    // adapter object.
    RestAdapter provided = module.provideAppRestAdapter(builderProvider.get(), endpointProvider.get());
    // This null guard keeps provideAppService from ever receiving a null adapter through this
    // factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      AppModule module, 
      Provider<RestAdapter.Builder> builderProvider, 
      Provider<DynamicEndpoint> endpointProvider) {  
    return new AppModule_ProvideAppRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
