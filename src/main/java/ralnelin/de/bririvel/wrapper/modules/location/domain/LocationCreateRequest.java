/*
 * Holds the data for creating a location; the constructor copies each argument unchanged into a
 * package-private field, and the object is sent as the body of the POST create call in
 * LocationService.
 */
package ralnelin.de.bririvel.wrapper.modules.location.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.LocationDefinition;

public class LocationCreateRequest {
    String friendlyName;
    LocationDefinition locDefinition;
    boolean active;
    boolean enterActive;
    boolean leaveActive;
    List<Long> circles;
    /**
     * The only field marked nullable. The annotations are not checked at runtime, so a null passed
     * for the other references is stored as is.
     */
    Date registration;

    public LocationCreateRequest(@NonNull String friendlyName, @NonNull LocationDefinition locDefinition, boolean active,
                                 boolean enterActive, boolean leaveActive, @NonNull List<Long> circles,
                                 @Nullable Date registration) {
        this.friendlyName = friendlyName;
        this.locDefinition = locDefinition;
        this.active = active;
        this.enterActive = enterActive;
        this.leaveActive = leaveActive;
        this.circles = circles;
        this.registration = registration;
    }
}
