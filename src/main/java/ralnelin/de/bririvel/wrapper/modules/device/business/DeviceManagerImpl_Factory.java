/*
 * Builds DeviceManagerImpl for Dagger. Each get call constructs a new instance with the
 * no-argument constructor, then fills its injected fields through the MembersInjector, so those
 * fields are set before the instance is returned.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class DeviceManagerImpl_Factory implements Factory<DeviceManagerImpl> {
  private final MembersInjector<DeviceManagerImpl> membersInjector;

  public DeviceManagerImpl_Factory(MembersInjector<DeviceManagerImpl> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public DeviceManagerImpl get() {
    DeviceManagerImpl instance = new DeviceManagerImpl();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<DeviceManagerImpl> create(MembersInjector<DeviceManagerImpl> membersInjector) {
    return new DeviceManagerImpl_Factory(membersInjector);
  }
}
