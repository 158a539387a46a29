/*
 * Builds CirclePersistence instances: get() calls the empty constructor and then has the members
 * injector fill its fields, so callers receive a wired object. The static create wraps a given
 * injector.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class CirclePersistence_Factory implements Factory<CirclePersistence> {
  private final MembersInjector<CirclePersistence> membersInjector;

  public CirclePersistence_Factory(MembersInjector<CirclePersistence> membersInjector) {  
    // The assert rejects a null injector only when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public CirclePersistence get() {  
    CirclePersistence instance = new CirclePersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CirclePersistence> create(MembersInjector<CirclePersistence> membersInjector) {  
    return new CirclePersistence_Factory(membersInjector);
  }

}
