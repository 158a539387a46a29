/*
 * Supplies the PushSyncManager binding. Each get takes a PushSyncManagerImpl from its provider and
 * hands it to the module's provideUserManager, which calls init and returns it. A null result is
 * rejected.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManager;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManagerImpl;

public final class SyncModule_ProvideUserManagerFactory
    implements Factory<PushSyncManager> {
  private final SyncModule module;
  private final Provider<PushSyncManagerImpl> syncManagerProvider;

  public SyncModule_ProvideUserManagerFactory(SyncModule module,
      Provider<PushSyncManagerImpl> syncManagerProvider) {
    // These are active only with assertions enabled; otherwise a null provider fails on the first
    // get.
    assert module != null;
    this.module = module;
    assert syncManagerProvider != null;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public PushSyncManager get() {
    // Each call runs init again on whatever impl the provider returns, unless a scope wrapper
    // limits calls.
    PushSyncManager provided = module.provideUserManager(syncManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PushSyncManager> create(SyncModule module,
      Provider<PushSyncManagerImpl> syncManagerProvider) {
    return new SyncModule_ProvideUserManagerFactory(module, syncManagerProvider);
  }
}
