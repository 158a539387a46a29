/*
 * Builds CircleManagerImpl instances: get() calls the empty constructor and then has the members
 * injector fill its fields, so callers receive a wired object. The static create wraps a given
 * injector.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class CircleManagerImpl_Factory implements Factory<CircleManagerImpl> {
  private final MembersInjector<CircleManagerImpl> membersInjector;

  public CircleManagerImpl_Factory(MembersInjector<CircleManagerImpl> membersInjector) {  
    // The assert rejects a null injector only when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public CircleManagerImpl get() {  
    CircleManagerImpl instance = new CircleManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CircleManagerImpl> create(MembersInjector<CircleManagerImpl> membersInjector) {  
    return new CircleManagerImpl_Factory(membersInjector);
  }

}
