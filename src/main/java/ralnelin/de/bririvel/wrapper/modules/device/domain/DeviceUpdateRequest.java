/*
 * Carries the fields sent as the JSON body of a device update; unlike the create request, every
 * field may be null and there is no registration date.
 */
package ralnelin.de.bririvel.wrapper.modules.device.domain;

import android.support.annotation.Nullable;

public class DeviceUpdateRequest {

  String friendlyName;
  String mfrDevName;
  String osVersion;
  String language;

  public DeviceUpdateRequest(@Nullable String friendlyName, @Nullable String mfrDevName, @Nullable String osVersion,
                             @Nullable String language) {
    this.friendlyName = friendlyName;
    this.mfrDevName = mfrDevName;
    this.osVersion = osVersion;
    this.language = language;
  }
}
