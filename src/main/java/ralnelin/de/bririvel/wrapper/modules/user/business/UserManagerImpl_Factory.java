/*
 * Builds UserManagerImpl for Dagger: get constructs an instance with the empty constructor and
 * immediately runs the members injector on it, so callers receive an object whose injected fields
 * are already set.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class UserManagerImpl_Factory implements Factory<UserManagerImpl> {
  private final MembersInjector<UserManagerImpl> membersInjector;

  public UserManagerImpl_Factory(MembersInjector<UserManagerImpl> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public UserManagerImpl get() {  
    UserManagerImpl instance = new UserManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UserManagerImpl> create(MembersInjector<UserManagerImpl> membersInjector) {  
    return new UserManagerImpl_Factory(membersInjector);
  }
}
