/*
 * Supplies AppInstancePersistence objects by constructing one with the no-argument constructor and
 * running the members injector on it, which sets the database helper before the object is
 * returned; each get creates a new instance.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AppInstancePersistence_Factory implements Factory<AppInstancePersistence> {
  private final MembersInjector<AppInstancePersistence> membersInjector;

  public AppInstancePersistence_Factory(MembersInjector<AppInstancePersistence> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public AppInstancePersistence get() {  
    AppInstancePersistence instance = new AppInstancePersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AppInstancePersistence> create(MembersInjector<AppInstancePersistence> membersInjector) {  
    return new AppInstancePersistence_Factory(membersInjector);
  }
}
