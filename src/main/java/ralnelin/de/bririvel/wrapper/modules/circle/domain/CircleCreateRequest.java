/*
 * Carries the fields for creating a circle and is sent as the request body of
 * CircleService.create. The fields are package-private and are set once, in the constructor.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

public class CircleCreateRequest {

    public CircleCreateRequest(@NonNull String friendlyName,
                               boolean emailActive, boolean pushActive,
                               @Nullable Date registration) {
        this.friendlyName = friendlyName;
        this.emailActive = emailActive;
        this.pushActive = pushActive;
        this.registration = registration;
    }

    String friendlyName;
    boolean emailActive;
    boolean pushActive;
    Date registration;
}
