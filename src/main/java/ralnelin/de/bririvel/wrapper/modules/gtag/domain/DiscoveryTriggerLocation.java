/*
 * Describes one reported position as longitude, latitude and accuracy, together with a fine flag
 * and an address string.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import android.support.annotation.NonNull;

public class DiscoveryTriggerLocation {
	double longitude;
	double latitude;
	double accuracy;
	boolean fine;
	String bdAddr;

	/**
	 * This package-private no-argument constructor leaves every field at its default: zero, false
	 * or null.
	 */
	DiscoveryTriggerLocation() {
	}

	public DiscoveryTriggerLocation(double longitude, double latitude, double accuracy, boolean fine, @NonNull String bdAddr) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.accuracy = accuracy;
		this.fine = fine;
		this.bdAddr = bdAddr;
	}
}
