/*
 * Runs Bluetooth LE scans and maps tag readings onto display steps. onScanStarted fires on the
 * caller's thread, and the scan itself starts on a worker thread. Each scan result becomes a
 * BleTag that is posted to the main looper for the OnDeviceScanned callback, and onScanStopped is
 * posted there too. Timed scans schedule their own stop after ten seconds. The static helpers
 * classify RSSI and battery values, switch the adapter on or off, and remove a tag from
 * notifications, the database, the wrapper and image storage. Scan requests do nothing while
 * airplane mode is on.
 */
package com.bririvel.gigatag.utils;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;

public class BleScanUtility {

	private static final long SCAN_TIMEOUT_PERIOD = 10000;

	private Context context;
	/**
	 * The adapter is static and shared by all instances; the constructor overwrites it, and
	 * isBluetoothEnabled fills it lazily if no instance exists yet.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the constructing
	 * thread, which must have one; it runs the timed stop.
	 */
	private Handler mHandler;
	private Handler callingThreadHandler;

	private OnDeviceScanned deviceScannedCallback;

	public interface OnDeviceScanned {
		public void onScanStarted();

		public void onScanStopped();

		public void scannedDevice(BleTag tag);
	}

	public BleScanUtility(Context context) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(
				Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();
		mHandler = new Handler();
		// A main-looper handler, so listener callbacks arrive on the UI thread whatever thread
		// delivered the scan result.
		callingThreadHandler = new Handler(context.getMainLooper());
		this.context = context;
	}

	public void setOnDeviceScannedCallback(OnDeviceScanned callback) {
		this.deviceScannedCallback = callback;
	}

	public static boolean isBluetoothEnabled(Context context) {
		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(
					Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * With enable true, the stop is queued 10000 ms ahead and then the scan starts. With false,
	 * the scan stops at once and the pending stop is cancelled, so it cannot fire during a later
	 * scan. In airplane mode both paths do nothing, including the stop.
	 */
	public void scanBleBeaconsForFewSeconds(boolean enable) {
		if (!AirplaneModeUtility.isAirplaneModeEnabled(context)) {
			// Start scanning device for some fix period of time
			if (enable) {
				mHandler.postDelayed(stopScanRunnable, SCAN_TIMEOUT_PERIOD);
				startBleScan();
			} else {
				stopBleScan();
				mHandler.removeCallbacks(stopScanRunnable);
			}
		}
	}

	/**
	 * Works like the timed variant but has no automatic stop, so the caller must call it again
	 * with false.
	 */
	public void scanBleBeacons(boolean enable) {
		if (!AirplaneModeUtility.isAirplaneModeEnabled(context)) {
			if (enable) {
				startBleScan();
			} else {
				stopBleScan();
			}
		}
	}

	/**
	 * @discription start the ble scan and make callback for scanned device
	 */
	private void startBleScan() {
		if (deviceScannedCallback != null) {
			deviceScannedCallback.onScanStarted();
		}
		Log.d("", "mBluetoothAdapter.isDiscovering() : " + mBluetoothAdapter.isDiscovering());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boolean result of startLeScan is only logged and never passed to the
				// callback.
				boolean resutlt = mBluetoothAdapter.startLeScan(mLeScanCallback);
				Log.d("", "Start scan 1 : " + resutlt);
			}
		}).start();
	}

	/**
	 * @discription stop ble scan
	 */
	private void stopBleScan() {
		// Stops the scan right away, then posts onScanStopped to the main looper.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		if (deviceScannedCallback != null) {
			callingThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					deviceScannedCallback.onScanStopped();
				}
			});
		}
	}

	// Stops scanning after a pre-defined scan period.
	private Runnable stopScanRunnable = new Runnable() {
		@Override
		public void run() {
			stopBleScan();
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Wraps each result in a new BleTag holding its RSSI; the scan record bytes are not
			// read.
			final BleTag tag = new BleTag(device, rssi);
			if (deviceScannedCallback != null) {
				callingThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						deviceScannedCallback.scannedDevice(tag);
					}
				});
			}
		}
	};

	/**
	 * STEP_1 is the strongest signal and STEP_5 the weakest, while OUT_OF_RANGE means no reading;
	 * in the battery enum STRENGTH_1 is the fullest.
	 */
	public enum TAG_RANGE {
		OUT_OF_RANGE, RSSI_STEP_1, RSSI_STEP_2, RSSI_STEP_3, RSSI_STEP_4, RSSI_STEP_5
	}

	public enum TAG_BATTERY_STRENGTH {
		TAG_NOT_ADDED, BATTERY_STRENGTH_1, BATTERY_STRENGTH_2, BATTERY_STRENGTH_3, BATTERY_STRENGTH_4,
		BATTERY_STRENGTH_5
	}

	public static TAG_RANGE getTagRange(BleTag tag) {
		if (null == tag) {
			return TAG_RANGE.OUT_OF_RANGE;
		}
		int rssi = tag.getRssi();
		// An RSSI of 0 means no reading.
		if (rssi == 0) {
			return TAG_RANGE.OUT_OF_RANGE;
		}
		return getTagRange(rssi);
	}

	public static TAG_BATTERY_STRENGTH getTagBatteryStrength(BleTag tag) {
		if (null == tag) {
			return TAG_BATTERY_STRENGTH.TAG_NOT_ADDED;
		}
		int batteryStrength = tag.getBatteryStrength();
		return getTagBatteryStrength(batteryStrength);
	}

	/**
	 * The branches overlap and are tested in order, so the first match wins: -57 gives STEP_1, -75
	 * gives STEP_2, -76 and -86 give STEP_3, -87 gives STEP_4, and -97 or lower gives STEP_5. Any
	 * positive value gives STEP_1.
	 */
	public static TAG_RANGE getTagRange(int rssi) {
		if (rssi == 0) {
			return TAG_RANGE.OUT_OF_RANGE;
		} else if (rssi > -58) {
			return TAG_RANGE.RSSI_STEP_1;
		} else if (rssi < -56 && rssi > -76) {
			return TAG_RANGE.RSSI_STEP_2;
		} else if (rssi < -74 && rssi > -87) {
			return TAG_RANGE.RSSI_STEP_3;
		} else if (rssi < -85 && rssi > -97) {
			return TAG_RANGE.RSSI_STEP_4;
		}
		return TAG_RANGE.RSSI_STEP_5;
	}

	public static TAG_BATTERY_STRENGTH getTagBatteryStrength(int batteryStrength) {

		// For example, 85 gives STRENGTH_1, 50 gives STRENGTH_3 and 1 gives STRENGTH_5, while 0 or
		// a negative value falls through to TAG_NOT_ADDED.
		if (batteryStrength > 80) {
			// battery 5 = more than 80%
			return TAG_BATTERY_STRENGTH.BATTERY_STRENGTH_1;
		} else if (batteryStrength > 60) {
			// battery 4 = > 60%
			return TAG_BATTERY_STRENGTH.BATTERY_STRENGTH_2;
		} else if (batteryStrength > 40) {
			// battery 3 = > 40%
			return TAG_BATTERY_STRENGTH.BATTERY_STRENGTH_3;
		} else if (batteryStrength > 20) {
			// battery 2 = > 20%
			return TAG_BATTERY_STRENGTH.BATTERY_STRENGTH_4;
		} else if (batteryStrength > 0) {
			// battery 1 = > 0%
			return TAG_BATTERY_STRENGTH.BATTERY_STRENGTH_5;
		}
		return TAG_BATTERY_STRENGTH.TAG_NOT_ADDED;
	}

	/**
	 * This method switches bluetooth to the requested state: if it is requested ON and is OFF, turn it ON
	 * and vice versa. Returns true if nothing needs to change.
	 * 
	 * @param state
	 */
	public static boolean toggleBluetoothAvailability(boolean state) {

		// Uses the default adapter, not the cached static field. It returns the result of the
		// enable or disable call, or true when the adapter is already in the requested state.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean previousState = bluetoothAdapter.isEnabled();
		if (state && !previousState) {
			return bluetoothAdapter.enable();
		} else if (!state && previousState) {
			return bluetoothAdapter.disable();
		} else {
			return true;
		}

	}

	public boolean isDiscovering() {
		return mBluetoothAdapter.isDiscovering();
	}

	/**
	 * This function cancels the notification of the passed tag, deletes the corresponding row from database,
	 * removes the tag from the bluetooth wrapper and deletes its image from SD card
	 */
	public static void deleteAndDisconnectTagFromDevice(Context context, BleTag tag,
			BleTagsDatabaseWraper dbDataSource) {
		// Does nothing for a null tag or an empty address.
		if (tag == null || StringUtils.isEmpty(tag.getgTagDefinition().getBdAddr())) {
			return;
		}
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is computed from the tag and the database before the row is deleted.
		mNotifyMgr.cancel(StringUtils.getNotifcationHashCode(tag, dbDataSource));
		// Delete the tag from database
		int result = dbDataSource.deleteRow(tag.getgTagDefinition().getBdAddr());
		// Disconnect the device from bluetooth stack if its connected.
		BluetoothLeWrapper.getInstance().deleteTag(tag.getgTagDefinition().getBdAddr());
		// A -1 from deleteRow is only logged; the image is still deleted afterwards.
		if (result == -1) {
			Log.e("", "Error while deleting tag in database");
		}
		ImageUtil.deleteImageFromSDCard(tag.getgTagDefinition().getBdAddr());
	}

}
