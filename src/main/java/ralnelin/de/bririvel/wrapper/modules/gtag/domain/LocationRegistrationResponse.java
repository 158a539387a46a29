/*
 * Wraps one discovery result in a location field that is exposed read-only through its getter.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

public class LocationRegistrationResponse {
	DiscoveryResponse location;

	public DiscoveryResponse getLocation() {
		return location;
	}
}
