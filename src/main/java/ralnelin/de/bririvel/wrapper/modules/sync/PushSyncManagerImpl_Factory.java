/*
 * Dagger factory that builds a PushSyncManagerImpl with its no-argument constructor, then fills
 * its injected fields through the given members injector. Each get returns a new instance.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * A {@link Factory} implementation for {@link PushSyncManagerImpl}.
 *
 */
@SuppressWarnings("all")
public final class PushSyncManagerImpl_Factory implements Factory<PushSyncManagerImpl> {
  private final MembersInjector<PushSyncManagerImpl> membersInjector;

  public PushSyncManagerImpl_Factory(MembersInjector<PushSyncManagerImpl> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public PushSyncManagerImpl get() {
    PushSyncManagerImpl instance = new PushSyncManagerImpl();
    // Must follow construction; without it the service, token store, persistence and requests
    // subject stay null.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<PushSyncManagerImpl> create(
      MembersInjector<PushSyncManagerImpl> membersInjector) {
    return new PushSyncManagerImpl_Factory(membersInjector);
  }
}
