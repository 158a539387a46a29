/*
 * Builds a LocationManagerImpl with its no-argument constructor and then fills its fields through
 * the given members injector. Each call to get returns a new instance.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class LocationManagerImpl_Factory implements Factory<LocationManagerImpl> {
  private final MembersInjector<LocationManagerImpl> membersInjector;

  public LocationManagerImpl_Factory(MembersInjector<LocationManagerImpl> membersInjector) {
    // This check runs only when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public LocationManagerImpl get() {
    LocationManagerImpl instance = new LocationManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<LocationManagerImpl> create(MembersInjector<LocationManagerImpl> membersInjector) {
    return new LocationManagerImpl_Factory(membersInjector);
  }
}
