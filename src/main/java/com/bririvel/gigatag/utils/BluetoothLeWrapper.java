package com.bririvel.gigatag.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvel.gigatag.db.BleTagsDatabaseWraper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * It is a Singleton class. It should be used for controlling tags behavior
 * across the three different lists( {connected, disconnected and connecting}).
 * 
 */
public final class BluetoothLeWrapper {

	/**
	 * isTagKnown returns these codes; it returns -1 when a tag is in none of the three
	 * collections.
	 */
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_DISCONNECTED = 3;

	/**
	 * The map is keyed by the trimmed address. It holds the helper used to read RSSI and battery
	 * level and to disconnect a tag. It is created on the first add, so it may be null.
	 */
	private Map<String, AbstractGatCallbackHelper> connectedStateList;

	/**
	 * The list is created on the first add, so it may be null. Each address is held at most once.
	 */
	private List<String> connectingStateList;

	/**
	 * This list is responsible for the tags which failed to connect with
	 * maximum retrying.. OR the connection is lost after been connected
	 */
	private List<String> disconnectedStateList;

	private BluetoothLeWrapper() {
		// not to be used
	}

	private static BluetoothLeWrapper instance;

	/**
	 * Should use getInstance() to get the single object from this class.
	 */
	public static BluetoothLeWrapper getInstance() {
		// The instance is created on the first call. After clearAllData, the next call builds a
		// fresh, empty instance.
		if (instance == null) {
			instance = new BluetoothLeWrapper();
		}
		return instance;
	}

	/**
	 * Drops all three collections and the singleton itself, so later getInstance calls return a
	 * new object. The helpers of connected tags are not asked to disconnect here.
	 */
	public void clearAllData() {
		if (connectedStateList != null) {
			connectedStateList.clear();
			connectedStateList = null;
		}
		if (connectingStateList != null) {
			connectingStateList.clear();
			connectingStateList = null;
		}
		if (disconnectedStateList != null) {
			disconnectedStateList.clear();
			disconnectedStateList = null;
		}
		instance = null;
	}

	/**
	 * It checks whether the given tag is currently in the connected list.
	 */
	public boolean isTagAlreadyInConnectedList(String macAddress) {
		boolean canConnection = false;
		if (connectedStateList != null && !StringUtils.isEmpty(macAddress)) {
			canConnection = connectedStateList.containsKey(macAddress.trim());
		}
		return canConnection;
	}

	/**
	 * It checks whether the given tag is currently in the disconnected list.
	 */
	public boolean isTagInDisconnectedList(String macAddress) {

		boolean canConnection = false;
		if (disconnectedStateList != null && !StringUtils.isEmpty(macAddress)) {
			canConnection = disconnectedStateList.contains(macAddress);
		}
		return canConnection;
	}

	/**
	 * It checks whether the given tag is currently in the connecting list.
	 */
	public boolean isTagInConnectingList(String macAddress) {

		boolean canConnection = false;
		if (connectingStateList != null && !StringUtils.isEmpty(macAddress)) {
			canConnection = connectingStateList.contains(macAddress);
		}
		return canConnection;
	}

	/**
	 * Checks connected first, then disconnected, then connecting, and returns the first match. A
	 * null, empty or unlisted address gives -1. The add methods use this to take a tag out of its
	 * old collection, so it sits in only one.
	 */
	public int isTagKnown(String macAddress) {
		if (!StringUtils.isEmpty(macAddress)) {
			if (isTagAlreadyInConnectedList(macAddress)) {
				return STATE_CONNECTED;
			} else if (isTagInDisconnectedList(macAddress)) {
				return STATE_DISCONNECTED;
			} else if (isTagInConnectingList(macAddress)) {
				return STATE_CONNECTING;
			}
		}
		return -1;
	}

	/**
	 * It adds the specified connection object into the connected list.
	 * 
	 * @param callbackWrapper
	 */
	public void addToActiveList(Context context, String macAddress, AbstractGatCallbackHelper callbackWrapper, int rssiValue) {
		// A null address or helper is ignored, with no broadcast and no database update.
		if (macAddress != null && callbackWrapper != null) {
			if (connectedStateList == null) {
				connectedStateList = new HashMap<String, AbstractGatCallbackHelper>();
			}
			// Removing the tag from its previous collection keeps it in only one of the three.
			int status = isTagKnown(macAddress);

			if (status == STATE_CONNECTING) {
				removeFromConnectingList(macAddress);

			} else if (status == STATE_DISCONNECTED) {
				removeFromDisconnectedList(macAddress);
			}
			// Any existing entry for the same address is replaced by the new helper.
			connectedStateList.put(macAddress.trim(), callbackWrapper);
			broadcastUpdate(context, "com.bririvel.gtag.ACTION_GATT_CONNECTED", macAddress.trim());
			BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(context);
			// An RSSI of 0 is stored with the flag false; any other value is stored with true.
			dbDataSource.updateTagRssiValue(macAddress, rssiValue, (rssiValue != 0) ? true : false);

		}
	}

	/**
	 * It removes the specified connection object from the connected list.
	 * 
	 */
	public void removeFromActiveList(String macAddress) {
		if (macAddress != null && connectedStateList != null) {
			connectedStateList.remove(macAddress.trim());
		}
	}

	/**
	 * It adds the specified tag address into the disconnected list.
	 */
	public void addToDisconnectedList(Context context, String macAddress) {
		if (!StringUtils.isEmpty(macAddress)) {
			if (disconnectedStateList == null) {
				disconnectedStateList = new ArrayList<String>();
			}

			int status = isTagKnown(macAddress);
			if (status == STATE_CONNECTED) {
				removeFromActiveList(macAddress);
			} else if (status == STATE_CONNECTING) {
				removeFromConnectingList(macAddress);
			}
			// The contains check keeps each address in the list once, even if a disconnect is
			// reported repeatedly.
			if (!disconnectedStateList.contains(macAddress.trim())) {
				disconnectedStateList.add(macAddress.trim());
			}
			BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(context);
			// A disconnected tag is stored with RSSI 0 and the flag true.
			dbDataSource.updateTagRssiValue(macAddress, 0, true);
			broadcastUpdate(context, "com.bririvel.gtag.ACTION_GATT_DISCONNECTED", macAddress.trim());
		}
	}

	/**
	 * It removes the specified tag address from the disconnected list.
	 * 
	 */
	public void removeFromDisconnectedList(String macAddress) {
		if (disconnectedStateList != null) {
			if (!StringUtils.isEmpty(macAddress)) {
				disconnectedStateList.remove(macAddress);
			}
		}
	}

	/**
	 * It adds the specified tag address into the connecting list.
	 */
	public void addToConnectingList(Context context, String macAddress) {

		if (!StringUtils.isEmpty(macAddress)) {

			if (connectingStateList == null) {
				connectingStateList = new ArrayList<String>();
			}

			int status = isTagKnown(macAddress);
			if (status == STATE_CONNECTED) {
				removeFromActiveList(macAddress);
			} else if (status == STATE_DISCONNECTED) {
				removeFromDisconnectedList(macAddress);
			}
			if (!connectingStateList.contains(macAddress)) {
				connectingStateList.add(macAddress);
			}
			// Listeners get the same disconnected action here as for a lost link, and the stored
			// RSSI is set to 0.
			broadcastUpdate(context, "com.bririvel.gtag.ACTION_GATT_DISCONNECTED", macAddress.trim());
			BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(context);
			dbDataSource.updateTagRssiValue(macAddress, 0, true);
		}

	}

	/**
	 * It removes the specified tag address from the connecting list.
	 * 
	 */
	public void removeFromConnectingList(String macAddress) {
		if (connectingStateList != null) {
			if (!StringUtils.isEmpty(macAddress)) {
				connectingStateList.remove(macAddress);
			}
		}
	}

	/**
	 * Initiates reading RSSI value for the tag
	 */
	public void readRSSI(String macAddress) {
		// Does nothing unless the address is a key of the connected map.
		if (isTagAlreadyInConnectedList(macAddress)) {
			connectedStateList.get(macAddress).readRssiValue();
		}
	}

	/**
	 * Initiates reading Battery level value for the tag
	 */
	public void readBatteryLevel(String macAddress) {
		if (isTagAlreadyInConnectedList(macAddress)) {
			connectedStateList.get(macAddress).readBatteryLevel();
		}
	}

	/**
	 * Use this method to remove a tag from any of the three lists :).
	 * 
	 * @param tagAddressToBeDeleted
	 */
	public void deleteTag(String tagAddressToBeDeleted) {

		// Only a connected tag has a helper, so only that case disconnects before removal. An
		// unknown address is ignored.
		switch (isTagKnown(tagAddressToBeDeleted)) {
		case STATE_CONNECTED:
			connectedStateList.get(tagAddressToBeDeleted).disconnect();
			removeFromActiveList(tagAddressToBeDeleted);
			break;
		case STATE_CONNECTING:
			removeFromConnectingList(tagAddressToBeDeleted);
			break;
		case STATE_DISCONNECTED:
			removeFromDisconnectedList(tagAddressToBeDeleted);
			break;
		default:
			break;
		}
	}

	/**
	 * @return a copy of the disconnectedStateList, or null if there is none
	 */
	public List<String> getDisconnectedStateList() {

		return disconnectedStateList == null ? disconnectedStateList : new ArrayList<String>(disconnectedStateList);
	}

	/**
	 * Broadcasts the given action for the tag.
	 */
	public void broadcastUpdate(Context mContext, final String action, final String mac) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.bririvel.gtag.TAG_MAC_ADDRESS", mac);
		mContext.sendBroadcast(intent);
	}

	/**
	 * This one is static, so it needs no instance. It adds the RSSI under EXTRA_DATA next to the
	 * address.
	 */
	public static void broadcastUpdate(Context mContext, final String action, final String mac, int rssiValue) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.bririvel.gtag.TAG_MAC_ADDRESS", mac);
		// This is If sending Rssi value, Then we're adding in this intent
		intent.putExtra("com.bririvel.gtag.EXTRA_DATA", rssiValue);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Asks each connected helper to disconnect, but the entries stay in the map.
	 */
	public void disconnectAllActiveConnections() {
		if (connectedStateList != null) {
			Iterator<Map.Entry<String, AbstractGatCallbackHelper>> it = connectedStateList.entrySet().iterator();
			Log.e("------ ", "Disconnect all tags -- size :" + connectedStateList.size());

			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				Log.e("=------", pairs.getKey() + " = " + pairs.getValue());
				((AbstractGatCallbackHelper) pairs.getValue()).disconnect();
			}
		}
	}

}
