/*
 * Produces the circles RestAdapter. get takes a builder and a DynamicEndpoint from their providers
 * and passes them to CirclesModule.provideCirclesRestAdapter, which sets the endpoint on the
 * builder and builds the adapter. The endpoint provider given at construction therefore decides
 * where the adapter's requests go.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class CirclesModule_ProvideCirclesRestAdapterFactory
    implements Factory<RestAdapter> {
  private final CirclesModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;

  public CirclesModule_ProvideCirclesRestAdapterFactory(
      CirclesModule module, 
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
    // The builder is resolved before the endpoint, and repeated calls create separate adapters
    // because nothing is kept here.
    RestAdapter provided = module.provideCirclesRestAdapter(builderProvider.get(), endpointProvider.get());
    // This ensures that CircleService creation never receives a null adapter from this factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      CirclesModule module, 
      Provider<RestAdapter.Builder> builderProvider, 
      Provider<DynamicEndpoint> endpointProvider) {  
    return new CirclesModule_ProvideCirclesRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
