/*
 * get() pulls a RestAdapter from its provider on every call and builds the DeviceService through
 * provideDeviceService. A null service throws a NullPointerException rather than being injected.
 * The factory itself keeps no instance between calls. create returns a new factory for the same
 * two inputs.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;

import retrofit.RestAdapter;

/**
 * Creates the DeviceService from this feature's rest adapter.
 */
public final class DeviceModule_ProvideDeviceServiceFactory
    implements Factory<DeviceService> {
  private final DeviceModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public DeviceModule_ProvideDeviceServiceFactory(
      DeviceModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public DeviceService get() {
    DeviceService provided = module.provideDeviceService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceService> create(
      DeviceModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new DeviceModule_ProvideDeviceServiceFactory(module, restAdapterProvider);
  }
}
