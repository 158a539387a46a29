/*
 * Dagger factory for AppManagerImpl: get builds a fresh instance with the empty constructor, then
 * has the members injector set its fields before returning it.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AppManagerImpl_Factory implements Factory<AppManagerImpl> {
  private final MembersInjector<AppManagerImpl> membersInjector;

  public AppManagerImpl_Factory(MembersInjector<AppManagerImpl> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public AppManagerImpl get() {
    AppManagerImpl instance = new AppManagerImpl();
    // Without this step the returned manager's service and persistence fields stay null.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AppManagerImpl> create(MembersInjector<AppManagerImpl> membersInjector) {
    return new AppManagerImpl_Factory(membersInjector);
  }
}
