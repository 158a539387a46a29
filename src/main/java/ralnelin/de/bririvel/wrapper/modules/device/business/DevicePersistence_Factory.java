/*
 * Builds DevicePersistence for Dagger. Each get constructs a new instance and injects its fields
 * through the MembersInjector before returning it. The constructor checks for a non-null injector
 * only when assertions are enabled.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class DevicePersistence_Factory implements Factory<DevicePersistence> {
  private final MembersInjector<DevicePersistence> membersInjector;

  public DevicePersistence_Factory(MembersInjector<DevicePersistence> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public DevicePersistence get() {
    DevicePersistence instance = new DevicePersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<DevicePersistence> create(MembersInjector<DevicePersistence> membersInjector) {
    return new DevicePersistence_Factory(membersInjector);
  }
}
