/*
 * Supplies a DeviceManager. It takes a DeviceManagerImpl from its provider, passes it through
 * DeviceModule.provideDeviceManager and rejects a null result.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManager;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManagerImpl;

public final  class DeviceModule_ProvideDeviceManagerFactory implements Factory<DeviceManager> {
  private final DeviceModule module;
  private final Provider<DeviceManagerImpl> deviceManagerProvider;

  public DeviceModule_ProvideDeviceManagerFactory(DeviceModule module, Provider<DeviceManagerImpl> deviceManagerProvider) {  
    // These asserts run only when the JVM has assertions enabled. Without them a null argument is
    // stored anyway and fails later, as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override 
  public DeviceManager get() {  
    // Each call asks the provider again and calls the module again, because this class caches
    // nothing.
    DeviceManager provided = module.provideDeviceManager(deviceManagerProvider.get());  
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceManager> create(DeviceModule module, Provider<DeviceManagerImpl> deviceManagerProvider) {  
    return new DeviceModule_ProvideDeviceManagerFactory(module, deviceManagerProvider);
  }
}
