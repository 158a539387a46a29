/*
 * Checks whether coordinates count as unset and whether the GPS provider is on. A position is
 * rejected only when both longitude and latitude are zero, and the location service is looked up
 * once and then reused.
 */
package com.bririvel.gigatag.utils;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

	public static final float DAFAULT_LOCATION = 0.0f;

	private static LocationUtils instance;

	public static final String TAG = "LocationUtils";

	private static LocationManager locationManager;

	/**
	 * private constructor so that this is not instantiated
	 */
	private LocationUtils() {

	}

	/**
	 * get instance of this class
	 * 
	 * @return
	 */
	public static LocationUtils getInstance() {

		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

	public static boolean isInvalidLocation(double longitude, double latitude) {
		return (StringUtils.isZero(longitude) && StringUtils.isZero(latitude));
	}

	public static boolean isInvalidLocation(LatLng mLocation) {

		// A null point is invalid, but one zero axis alone is valid: latitude 51.5 with longitude
		// 0.0 passes.
		return (mLocation == null || (StringUtils.isZero(mLocation.longitude) && StringUtils
				.isZero(mLocation.latitude)));
	}

	public static boolean isGPSServiceEnabled(Context ctx) {

		// The first caller's context supplies the cached manager, which later calls reuse.
		if (locationManager == null) {
			locationManager = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
