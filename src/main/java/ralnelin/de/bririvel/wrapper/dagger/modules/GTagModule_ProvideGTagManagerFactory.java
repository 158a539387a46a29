/*
 * Supplies GTagManager by taking GTagManagerImpl from its provider and running it through
 * GTagModule.provideGTagManager, which returns it as is.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManager;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManagerImpl;

public final  class GTagModule_ProvideGTagManagerFactory implements Factory<GTagManager> {
  private final GTagModule module;
  private final Provider<GTagManagerImpl> gTagManagerProvider;

  public GTagModule_ProvideGTagManagerFactory(GTagModule module, Provider<GTagManagerImpl> gTagManagerProvider) {  
    assert module != null;
    this.module = module;
    assert gTagManagerProvider != null;
    // Whether the same impl instance comes back each time is decided by this provider's get().
    this.gTagManagerProvider = gTagManagerProvider;
  }

  @Override 
  public GTagManager get() {  
    // The provider and the module are both called on every get(). A null return is turned into a
    // NullPointerException rather than handed to the caller.
    GTagManager provided = module.provideGTagManager(gTagManagerProvider.get());  
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GTagManager> create(GTagModule module, Provider<GTagManagerImpl> gTagManagerProvider) {  
    return new GTagModule_ProvideGTagManagerFactory(module, gTagManagerProvider);
  }
}
