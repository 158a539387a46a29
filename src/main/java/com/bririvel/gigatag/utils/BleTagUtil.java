/*
 * Works out a tag's connection status from its local RSSI and its cloud state, and from that
 * status the time of its last disconnect.
 */
package com.bririvel.gigatag.utils;

import com.bririvel.gigatag.dao.BleTag;

public class BleTagUtil {
	public enum BleTagStatus{
		CONNECTED, DISCONNECTED, CONNECTED_TO_OTHER
	}

	/**
	 * Any nonzero RSSI means CONNECTED. Without one, the tag is CONNECTED_TO_OTHER only if the
	 * cloud says it is connected and that state change is newer than a positive local disconnect
	 * timestamp. For example, a local disconnect at 1000 and a cloud change at 2000 give
	 * CONNECTED_TO_OTHER.
	 */
	public static BleTagStatus calculateTagStatus(BleTag device) {
		BleTagStatus returnValue = BleTagStatus.DISCONNECTED;
		switch (BleScanUtility.getTagRange(device)) {
			case OUT_OF_RANGE:
				if (BackendUtil.isTagCloudStateConnected(device) && device.getLocalDisconnectTimestamp() > 0) {
					if (device.getMostRecentStateChange().getTime() > device.getLocalDisconnectTimestamp()) {
						returnValue = BleTagStatus.CONNECTED_TO_OTHER;
					} else {
						returnValue = BleTagStatus.DISCONNECTED;
					}
				} else {
					returnValue = BleTagStatus.DISCONNECTED;
				}
				break;
			case RSSI_STEP_1:
			case RSSI_STEP_2:
			case RSSI_STEP_3:
			case RSSI_STEP_4:
			case RSSI_STEP_5:
				returnValue = BleTagStatus.CONNECTED;
				break;
		}
		return returnValue;
	}

	/**
	 * 
	 * @param device
	 * @return timestamp of last disconnect or -1
	 */
	public static long lastDisconnectTimestamp(BleTag device) {
		// Stays -1 for any status other than DISCONNECTED. A cloud-connected tag yields its local
		// timestamp; otherwise the result is the later of the cloud state-change time and the
		// local timestamp.
		long returnValue = -1;
		switch (calculateTagStatus(device)) {
			case DISCONNECTED:
				if (BackendUtil.isTagCloudStateConnected(device)) {
					returnValue = device.getLocalDisconnectTimestamp();

				} else {
					if (device.getMostRecentStateChange().getTime() > device.getLocalDisconnectTimestamp()) {
						returnValue = device.getMostRecentStateChange().getTime();
					} else {
						returnValue = device.getLocalDisconnectTimestamp();
					}
				}
				break;
		}
		return returnValue;
	}
}
