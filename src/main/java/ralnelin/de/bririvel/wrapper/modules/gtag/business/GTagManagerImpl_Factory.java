/*
 * Supplies GTagManagerImpl instances for Dagger by building one with the empty constructor and
 * then filling its injected fields.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class GTagManagerImpl_Factory implements Factory<GTagManagerImpl> {
  private final MembersInjector<GTagManagerImpl> membersInjector;

  public GTagManagerImpl_Factory(MembersInjector<GTagManagerImpl> membersInjector) {  
    // Asserts run only when the JVM enables assertions, so otherwise a null injector is accepted
    // here.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public GTagManagerImpl get() {  
    GTagManagerImpl instance = new GTagManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<GTagManagerImpl> create(MembersInjector<GTagManagerImpl> membersInjector) {  
    return new GTagManagerImpl_Factory(membersInjector);
  }
}
