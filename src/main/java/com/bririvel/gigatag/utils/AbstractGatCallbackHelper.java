/*
 * Declares disconnect plus RSSI and battery reads that return a boolean result.
 */
package com.bririvel.gigatag.utils;

public abstract class AbstractGatCallbackHelper {
	public abstract void disconnect();
	public abstract boolean readRssiValue();
	public abstract boolean readBatteryLevel();
}
