/*
 * Holds an address string and a requestFine flag returned for one discovery; only getters exist,
 * so the values are set from outside this class.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

public class DiscoveryResponse {
	String bdAddr;
	boolean requestFine;

	public String getBdAddr() {
		return bdAddr;
	}

	public boolean isRequestFine() {
		return requestFine;
	}
}
