/*
 * Pairs a trigger location with the time it was registered and keeps a row id in _id. Lists of
 * these make up the discoveries sent in a discovery request.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import android.support.annotation.NonNull;

import java.util.Date;

public class LocationRegistration {

    /**
     * Matches the name of the location field below.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String COL_LOCATION = "location";

    @SuppressWarnings("unused")
    volatile Long _id;

	DiscoveryTriggerLocation location;
	Date registration;

    /**
     * The public no-argument constructor builds an instance whose location and date are both null.
     */
    public LocationRegistration() {
    }

    public LocationRegistration(@NonNull DiscoveryTriggerLocation location, @NonNull Date registration) {
		this.location = location;
		this.registration = registration;
	}

    public long getDbId() {
        return _id;
    }
}
