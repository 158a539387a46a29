/*
 * Carries an oid, an originating device number and a list of location registrations as the body
 * posted by both discovery endpoints.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import android.support.annotation.NonNull;

import java.util.List;

public class DiscoveryRequest {

	String oid;
	long origDevice;
	List<LocationRegistration> discoveries;

	public DiscoveryRequest(@NonNull String oid, long origDevice, @NonNull List<LocationRegistration> discoveries) {
		this.oid = oid;
		this.origDevice = origDevice;
		this.discoveries = discoveries;
	}
}
