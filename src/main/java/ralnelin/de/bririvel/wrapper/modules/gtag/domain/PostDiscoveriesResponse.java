/*
 * Response to a discovery post, holding one wrapped result per list entry, read through a getter.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import java.util.List;

public class PostDiscoveriesResponse {
	List<LocationRegistrationResponse> discoveries;

	public List<LocationRegistrationResponse> getDiscoveries() {
		return discoveries;
	}
}
