/*
 * Produces the app-instance RestAdapter by taking a RestAdapter.Builder and a DynamicEndpoint from
 * their providers and passing both to AppInstanceModule.provideAppInstanceRestAdapter. The module
 * method sets the endpoint and builds the adapter. The adapter's address therefore comes from
 * whichever endpoint provider was given to this factory.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final class AppInstanceModule_ProvideAppInstanceRestAdapterFactory
    implements Factory<RestAdapter> {
  private final AppInstanceModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;

  public AppInstanceModule_ProvideAppInstanceRestAdapterFactory(
      AppInstanceModule module, 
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
    // The builder is requested before the endpoint. Both are resolved on every call, so repeated
    // calls build separate adapters.
    RestAdapter provided = module.provideAppInstanceRestAdapter(builderProvider.get(), endpointProvider.get());
    // This rejects a null adapter at provision time, so AppInstanceService creation never receives
    // null from this factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      AppInstanceModule module, 
      Provider<RestAdapter.Builder> builderProvider, 
      Provider<DynamicEndpoint> endpointProvider) {  
    return new AppInstanceModule_ProvideAppInstanceRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
