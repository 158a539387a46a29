/*
 * Fills the four injected fields of an AppInstanceManagerImpl from the providers supplied at
 * construction. The providers are stored rather than their values, so each injectMembers call asks
 * every provider again. Whether that yields a shared object or a fresh one is up to the provider.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints.AppInstanceService;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;

public final class AppInstanceManagerImpl_MembersInjector implements MembersInjector<AppInstanceManagerImpl> {
  private final Provider<AppInstanceService> mAppInstanceServiceProvider;
  private final Provider<DeviceService> mDeviceServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<AppInstancePersistence> mAppInstancePersistenceProvider;

  public AppInstanceManagerImpl_MembersInjector(Provider<AppInstanceService> mAppInstanceServiceProvider, Provider<DeviceService> mDeviceServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<AppInstancePersistence> mAppInstancePersistenceProvider) {  
    // The asserts only take effect when the JVM runs with assertions enabled; otherwise a null
    // provider is stored and fails later, at injection.
    assert mAppInstanceServiceProvider != null;
    this.mAppInstanceServiceProvider = mAppInstanceServiceProvider;
    assert mDeviceServiceProvider != null;
    this.mDeviceServiceProvider = mDeviceServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mAppInstancePersistenceProvider != null;
    this.mAppInstancePersistenceProvider = mAppInstancePersistenceProvider;
  }

  @Override
  public void injectMembers(AppInstanceManagerImpl instance) {  
    // A null target fails with an explicit message before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned directly, which needs them to be visible from this package, as the
    // package-private fields of AppInstanceManagerImpl are.
    instance.mAppInstanceService = mAppInstanceServiceProvider.get();
    instance.mDeviceService = mDeviceServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mAppInstancePersistence = mAppInstancePersistenceProvider.get();
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static MembersInjector<AppInstanceManagerImpl> create(Provider<AppInstanceService> mAppInstanceServiceProvider, Provider<DeviceService> mDeviceServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<AppInstancePersistence> mAppInstancePersistenceProvider) {  
    return new AppInstanceManagerImpl_MembersInjector(mAppInstanceServiceProvider, mDeviceServiceProvider, mTokenStoreProvider, mAppInstancePersistenceProvider);
  }
}
