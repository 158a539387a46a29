/*
 * Dagger factory for AppPersistence: get builds a fresh instance with the empty constructor, then
 * has the members injector set its database helper field.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AppPersistence_Factory implements Factory<AppPersistence> {
  private final MembersInjector<AppPersistence> membersInjector;

  public AppPersistence_Factory(MembersInjector<AppPersistence> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public AppPersistence get() {
    AppPersistence instance = new AppPersistence();
    // Without this step mHelper stays null and every database call throws a NullPointerException.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AppPersistence> create(MembersInjector<AppPersistence> membersInjector) {
    return new AppPersistence_Factory(membersInjector);
  }
}
