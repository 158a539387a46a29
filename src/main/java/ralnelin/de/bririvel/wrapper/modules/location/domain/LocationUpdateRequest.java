/*
 * Holds the data for changing a location; every field is a nullable reference, including the three
 * flags, so a caller can leave any of them unset. The object is sent as the body of the PUT update
 * call in LocationService.
 */
package ralnelin.de.bririvel.wrapper.modules.location.domain;

import android.support.annotation.Nullable;

import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.LocationDefinition;

public class LocationUpdateRequest {
    String friendlyName;
    LocationDefinition locDefinition;
    /**
     * Boolean rather than boolean so the flag can hold null, which the primitive flags in the
     * create request cannot.
     */
    Boolean active;
    Boolean enterActive;
    Boolean leaveActive;
    List<Long> circles;

    public LocationUpdateRequest(@Nullable String friendlyName, @Nullable LocationDefinition locDefinition,
                                 @Nullable Boolean active, @Nullable Boolean enterActive, @Nullable Boolean leaveActive,
                                 @Nullable List<Long> circles) {
        this.friendlyName = friendlyName;
        this.locDefinition = locDefinition;
        this.active = active;
        this.enterActive = enterActive;
        this.leaveActive = leaveActive;
        this.circles = circles;
    }
}
