/*
 * Carries the fields sent as the JSON body when a device is created: four required strings and an
 * optional registration date, held in package-private fields with no getters.
 */
package ralnelin.de.bririvel.wrapper.modules.device.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

public class DeviceCreateRequest {

  String friendlyName;
  String mfrDevName;
  String osVersion;
  String language;
  Date registration;

  public DeviceCreateRequest(@NonNull String friendlyName, @NonNull String mfrDevName,
                             @NonNull String osVersion, @NonNull String language, @Nullable Date registration) {
    this.friendlyName = friendlyName;
    this.mfrDevName = mfrDevName;
    this.osVersion = osVersion;
    this.language = language;
    this.registration = registration;
  }
}
