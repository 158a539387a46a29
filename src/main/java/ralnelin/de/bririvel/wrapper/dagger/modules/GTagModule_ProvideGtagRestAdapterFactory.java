/*
 * Supplies the @QGTag RestAdapter. It takes a builder and an endpoint from their providers and
 * hands them to GTagModule.provideGtagRestAdapter.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final  class GTagModule_ProvideGtagRestAdapterFactory implements Factory<RestAdapter> {
  private final GTagModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;

  public GTagModule_ProvideGtagRestAdapterFactory(GTagModule module, Provider<RestAdapter.Builder> builderProvider, Provider<DynamicEndpoint> endpointProvider) {  
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override 
  public RestAdapter get() {  
    // The builder is fetched first, then the endpoint. The module sets the endpoint and builds a
    // new adapter on every call, and a null return becomes a NullPointerException.
    RestAdapter provided = module.provideGtagRestAdapter(builderProvider.get(), endpointProvider.get());  
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Equivalent to the constructor, exposed as the Factory interface.
   */
  public static Factory<RestAdapter> create(GTagModule module, Provider<RestAdapter.Builder> builderProvider, Provider<DynamicEndpoint> endpointProvider) {  
    return new GTagModule_ProvideGtagRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
