/*
 * Fills the three injected fields of a DeviceManagerImpl from the Dagger Providers it holds.
 * injectMembers asks each provider for a value on every call, so whether instances are shared
 * depends on those providers. Fields are set in this order: service, token store, persistence.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;

public final class DeviceManagerImpl_MembersInjector implements MembersInjector<DeviceManagerImpl> {
  private final Provider<DeviceService> mDeviceServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<DevicePersistence> mDevicePersistenceProvider;

  public DeviceManagerImpl_MembersInjector(Provider<DeviceService> mDeviceServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<DevicePersistence> mDevicePersistenceProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider
    // surfaces later as a NullPointerException inside injectMembers.
    assert mDeviceServiceProvider != null;
    this.mDeviceServiceProvider = mDeviceServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mDevicePersistenceProvider != null;
    this.mDevicePersistenceProvider = mDevicePersistenceProvider;
  }

  @Override
  public void injectMembers(DeviceManagerImpl instance) {
    // A null target is rejected before any provider is called, so no provider work is done for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDeviceService = mDeviceServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mDevicePersistence = mDevicePersistenceProvider.get();
  }

  public static MembersInjector<DeviceManagerImpl> create(
      Provider<DeviceService> mDeviceServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<DevicePersistence> mDevicePersistenceProvider) {  
    return new DeviceManagerImpl_MembersInjector(
        mDeviceServiceProvider, mTokenStoreProvider, mDevicePersistenceProvider);
  }
}
