/*
 * Builds the device RestAdapter. Each get() takes a RestAdapter.Builder and a DynamicEndpoint from
 * their providers and hands both to DeviceModule.provideDeviceRestAdapter.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;

import retrofit.RestAdapter;

public final  class DeviceModule_ProvideDeviceRestAdapterFactory implements Factory<RestAdapter> {
  private final DeviceModule module;
  private final Provider<RestAdapter.Builder> builderProvider;
  private final Provider<DynamicEndpoint> endpointProvider;

  public DeviceModule_ProvideDeviceRestAdapterFactory(DeviceModule module, Provider<RestAdapter.Builder> builderProvider, Provider<DynamicEndpoint> endpointProvider) {  
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override 
  public RestAdapter get() {  
    // Java evaluates arguments left to right, so the builder is fetched before the endpoint. If
    // the module returns null, a NullPointerException is thrown before the value can reach a
    // caller.
    RestAdapter provided = module.provideDeviceRestAdapter(builderProvider.get(), endpointProvider.get());  
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that does the same as the constructor. It returns the Factory interface, so
   * callers need not name this concrete class.
   */
  public static Factory<RestAdapter> create(DeviceModule module, Provider<RestAdapter.Builder> builderProvider, Provider<DynamicEndpoint> endpointProvider) {  
    return new DeviceModule_ProvideDeviceRestAdapterFactory(module, builderProvider, endpointProvider);
  }
}
