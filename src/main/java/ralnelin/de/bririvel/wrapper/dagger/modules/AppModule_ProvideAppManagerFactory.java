/*
 * Binds AppManager by fetching an AppManagerImpl from its provider and passing it through
 * AppModule.provideAppManager, which returns the same object typed as the interface.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.app.business.AppManager;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManagerImpl;

public final class AppModule_ProvideAppManagerFactory
    implements Factory<AppManager> {
  private final AppModule module;
  private final Provider<AppManagerImpl> appManagerProvider;

  public AppModule_ProvideAppManagerFactory(
      AppModule module, 
      Provider<AppManagerImpl> appManagerProvider) {  
    assert module != null;
    this.module = module;
    assert appManagerProvider != null;
    this.appManagerProvider = appManagerProvider;
  }

  @Override
  public AppManager get() {  
    // The implementation is requested anew on each call, so sharing depends entirely on the
    // provider given at construction.
    AppManager provided = module.provideAppManager(appManagerProvider.get());
    // A null from the module is rejected here, so this binding never hands null to an AppManager
    // consumer.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppManager> create(
      AppModule module, 
      Provider<AppManagerImpl> appManagerProvider) {  
    return new AppModule_ProvideAppManagerFactory(module, appManagerProvider);
  }
}
