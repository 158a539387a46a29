package ralnelin.de.bririvel.wrapper.modules.location.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Builds a LocationPersistence with its no-argument constructor and then injects its database
 * helper through the members injector. Each call to get returns a new instance.
 */
public final class LocationPersistence_Factory implements Factory<LocationPersistence> {
  private final MembersInjector<LocationPersistence> membersInjector;

  public LocationPersistence_Factory(MembersInjector<LocationPersistence> membersInjector) {
    // This check runs only when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public LocationPersistence get() {
    LocationPersistence instance = new LocationPersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<LocationPersistence> create(MembersInjector<LocationPersistence> membersInjector) {
    return new LocationPersistence_Factory(membersInjector);
  }
}
