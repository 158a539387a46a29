/*
 * Builds ProfilePersistence objects: each get calls the empty constructor and then lets the
 * MembersInjector set its injected fields, returning a new instance on every call.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ProfilePersistence_Factory implements Factory<ProfilePersistence> {
  private final MembersInjector<ProfilePersistence> membersInjector;

  public ProfilePersistence_Factory(MembersInjector<ProfilePersistence> membersInjector) {
    // The assert only runs when assertions are enabled; otherwise a null injector fails later in
    // get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public ProfilePersistence get() {
    ProfilePersistence instance = new ProfilePersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ProfilePersistence> create(
      MembersInjector<ProfilePersistence> membersInjector) {
    return new ProfilePersistence_Factory(membersInjector);
  }
}
