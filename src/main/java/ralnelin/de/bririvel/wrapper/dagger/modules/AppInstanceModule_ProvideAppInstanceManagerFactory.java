/*
 * Supplies the AppInstanceManager binding. It asks its provider for an AppInstanceManagerImpl and
 * passes it through AppInstanceModule.provideAppInstanceManager, which returns the same object
 * typed as the interface. The constructor and create only record references, and the
 * implementation is resolved lazily inside get.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManager;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManagerImpl;

public final class AppInstanceModule_ProvideAppInstanceManagerFactory
    implements Factory<AppInstanceManager> {
  private final AppInstanceModule module;
  private final Provider<AppInstanceManagerImpl> appInstancesManagerProvider;

  public AppInstanceModule_ProvideAppInstanceManagerFactory(
      AppInstanceModule module, 
      Provider<AppInstanceManagerImpl> appInstancesManagerProvider) {  
    assert module != null;
    this.module = module;
    assert appInstancesManagerProvider != null;
    this.appInstancesManagerProvider = appInstancesManagerProvider;
  }

  @Override
  public AppInstanceManager get() {  
    // Whether each call yields a fresh or a shared implementation depends on the implementation
    // provider, not on this factory.
    AppInstanceManager provided = module.provideAppInstanceManager(appInstancesManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppInstanceManager> create(
      AppInstanceModule module, 
      Provider<AppInstanceManagerImpl> appInstancesManagerProvider) {  
    return new AppInstanceModule_ProvideAppInstanceManagerFactory(module, appInstancesManagerProvider);
  }
}
