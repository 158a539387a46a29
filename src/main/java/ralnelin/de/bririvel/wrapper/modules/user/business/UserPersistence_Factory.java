/*
 * Builds UserPersistence for Dagger: get constructs an instance with the empty constructor and
 * runs the members injector on it, so the database helper is set before the object is returned.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class UserPersistence_Factory implements Factory<UserPersistence> {
  private final MembersInjector<UserPersistence> membersInjector;

  public UserPersistence_Factory(MembersInjector<UserPersistence> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public UserPersistence get() {  
    UserPersistence instance = new UserPersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UserPersistence> create(MembersInjector<UserPersistence> membersInjector) {  
    return new UserPersistence_Factory(membersInjector);
  }
}
