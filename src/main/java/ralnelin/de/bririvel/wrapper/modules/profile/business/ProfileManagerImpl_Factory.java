/*
 * Builds ProfileManagerImpl objects: each get calls the empty constructor and then hands the new
 * object to the MembersInjector, which fills its fields. Every call creates a fresh instance, and
 * create is a static shortcut for the constructor.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ProfileManagerImpl_Factory implements Factory<ProfileManagerImpl> {
  private final MembersInjector<ProfileManagerImpl> membersInjector;

  public ProfileManagerImpl_Factory(MembersInjector<ProfileManagerImpl> membersInjector) {
    // The assert only runs when assertions are enabled; otherwise a null injector surfaces later
    // as a NullPointerException in get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public ProfileManagerImpl get() {
    ProfileManagerImpl instance = new ProfileManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ProfileManagerImpl> create(
      MembersInjector<ProfileManagerImpl> membersInjector) {
    return new ProfileManagerImpl_Factory(membersInjector);
  }
}
