/*
 * Runs one scan for a nearby BLE tag and decides whether it can be registered. A tap on the scan
 * button starts a timed scan through BleScanUtility. Each reported tag is queued onto the main
 * thread through the Handler and classified into a DeviceState. When a tag qualifies, or when the
 * scan ends without one, stopProcessing plays a green or red background transition. Three seconds
 * later it either shows an info dialog or moves to the friendly-name step. The foreground flag and
 * the Handler are set in onResume and cleared in onPause, so callbacks that arrive in the
 * background are ignored.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.activities.popup.PopupActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.AirplaneModeUtility;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.ShoppingCartUtility;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNewTagsScanActivity extends BaseActivity {

	private static final String TAG = AddNewTagsScanActivity.class.getName();

	/**
	 * Static, so every instance shares it; the scan callbacks drop their events whenever it is
	 * false.
	 */
	private static boolean isCurrentActivityForeground = false;

	/**
	 * The result of one scan; each classified tag overwrites it until DEVICE_TO_BE_ADDED is
	 * reached.
	 */
	private enum DeviceState {
		NO_DEVICE_FOUND, DEVICE_ALREADY_ADDED, DEVICE_NOT_IN_RANGE, DEVICE_NO_HW_ADDRESS, DEVICE_TO_BE_ADDED
	}

	private BleScanUtility scanUtility;

	private Map<String, BleTag> scannedTags;
	private DeviceState deviceFoundState = DeviceState.NO_DEVICE_FOUND;
	private Handler handler;
	private View wave;
	private View scanButton;
	private BleTag tagToBeAdded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_add_new_tags_step1,
				false);
		initializeLayoutElements();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once on the main thread, so the Runnables it posts run on the UI thread.
		if (handler == null) {
			handler = new Handler();
		}
		isCurrentActivityForeground = true;
		// Sets the button from the current airplane-mode state, because broadcasts sent while
		// paused were missed.
		scanButton.setEnabled(!AirplaneModeUtility
				.isAirplaneModeEnabled(AddNewTagsScanActivity.this));
		invalidateOptionsMenu();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bririvel.gtag.ACTION_AIRPLANE_MODE_ENABLED");
		filter.addAction("com.bririvel.gtag.ACTION_AIRPLANE_MODE_DISABLED");
		// Paired with the unregisterReceiver in onPause; a second registration without it would
		// leak the receiver.
		registerReceiver(airplaneModeReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCurrentActivityForeground = false;
		// Drops the delayed result step posted by stopProcessing, so no dialog or navigation
		// happens after leaving.
		handler.removeCallbacksAndMessages(null);
		scanUtility.scanBleBeaconsForFewSeconds(false);
		unregisterReceiver(airplaneModeReceiver);
		stopAnimation();
	}

	private void initializeLayoutElements() {
		setTitle(R.string.title_scan_tag);
		scanUtility = new BleScanUtility(this);
		wave = findViewById(R.id.wave);
		scanButton = findViewById(R.id.add_step1_done_btn);
		scanUtility.setOnDeviceScannedCallback(new BleScanUtility.OnDeviceScanned() {

			@Override
			public void scannedDevice(final BleTag tag) {
				if (isCurrentActivityForeground) {
					Log.e(TAG, tag.getgTagDefinition().getBdAddr());
					if (deviceFoundState != DeviceState.DEVICE_TO_BE_ADDED) {
						if (tag != null) {
							// Keyed by hardware address, so a tag reported again replaces its
							// earlier entry.
							scannedTags.put(tag.getgTagDefinition().getBdAddr(), tag);
							handler.post(new Runnable() {

								@Override
								public void run() {
									scannedTag(tag);
								}
							});
						}
					}
				}
			}

			@Override
			public void onScanStopped() {
				if (isCurrentActivityForeground) {
					Log.e(TAG, "Scan stopped");
					// Once a tag has been chosen, scannedTag has already called stopProcessing;
					// skipping here keeps the result step from being scheduled twice.
					if (deviceFoundState != DeviceState.DEVICE_TO_BE_ADDED) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								stopProcessing();
							}
						});
					}
				}
			}

			@Override
			public void onScanStarted() {
				if (isCurrentActivityForeground) {
					Log.e(TAG, "Scan started");
					// Each scan starts with an empty map and NO_DEVICE_FOUND, so a scan that
					// reports nothing ends with the no-device message.
					scannedTags = new HashMap<String, BleTag>();
					deviceFoundState = DeviceState.NO_DEVICE_FOUND;
					startProcessing();
				}
			}

		});
	}

	/**
	 * Checks in order: an empty address or a friendly name without "G-tag" gives
	 * DEVICE_NO_HW_ADDRESS; an address already stored gives DEVICE_ALREADY_ADDED; otherwise the
	 * RSSI decides. Only the last tag classified sets the final state, unless one reaches
	 * DEVICE_TO_BE_ADDED, which locks the state.
	 */
	private synchronized void scannedTag(BleTag tag) {
		if (isCurrentActivityForeground
				&& deviceFoundState != DeviceState.DEVICE_TO_BE_ADDED) {
			if (tag != null
					&& !StringUtils.isEmpty(tag.getgTagDefinition()
							.getBdAddr())) {
				if (tag.getFriendlyName() == null
						|| !tag.getFriendlyName().contains("G-tag")) {
					deviceFoundState = DeviceState.DEVICE_NO_HW_ADDRESS;
				} else {
					List<BleTag> tagList = dbDataSource.getTags(tag
							.getgTagDefinition().getBdAddr().trim());
					if (StringUtils.isEmpty(tagList)) {
						// Both bounds are exclusive: RSSI -50 qualifies, while -65 or -70 gives
						// DEVICE_NOT_IN_RANGE.
						if (-65 < tag.getRssi() && tag.getRssi() < -1) {
							Log.e(TAG, "Device within range");
							deviceFoundState = DeviceState.DEVICE_TO_BE_ADDED;
							// Stops the scan early so that no later callback can replace the
							// chosen tag.
							scanUtility.scanBleBeaconsForFewSeconds(false);
							tagToBeAdded = tag;
							stopProcessing();
						} else {
							deviceFoundState = DeviceState.DEVICE_NOT_IN_RANGE;
						}
					} else {
						deviceFoundState = DeviceState.DEVICE_ALREADY_ADDED;
					}

				}

			} else {
				deviceFoundState = DeviceState.DEVICE_NO_HW_ADDRESS;
			}
		}
	}

	/**
	 * Turns the scan button back on, since startProcessing disabled it for the whole scan.
	 */
	private void showInfoDialog(int stringId) {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
		infoDialog.setResourcesForDialog(null, getString(stringId), 0, null);
		infoDialog.setCancelable(false);
		infoDialog.show(getFragmentManager(), "info");
		scanButton.setEnabled(true);
	}

	private void startProcessing() {
		Log.e(TAG, "startProcessing()");
		scanButton.setEnabled(false);
		wave.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
		wave.startAnimation(anim);

	}

	private void displayProperMessage() {
		if (deviceFoundState != null) {
			switch (deviceFoundState) {
			case NO_DEVICE_FOUND:

				showInfoDialog(R.string.no_device_found);
				break;
			case DEVICE_ALREADY_ADDED:

				showInfoDialog(R.string.device_already_added);
				break;
			case DEVICE_NOT_IN_RANGE:
				showInfoDialog(R.string.device_not_in_range);
				break;
			case DEVICE_NO_HW_ADDRESS:
				showInfoDialog(R.string.device_hw_addr_not_found);
				break;
			case DEVICE_TO_BE_ADDED:
				// remove temp image
				ImageUtil.clearTempImage();
				// Passes the chosen tag as a Parcelable under the key "tag" to the friendly-name
				// step.
				Intent intent = new Intent(this, AddNewTagsFriendlyNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("tag", tagToBeAdded);
				intent.putExtras(bundle);
				startActivity(intent);
				Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
						getString(R.string.event_new_tag_scanned), 1L);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Green means a tag was found to add, red covers every other state.
	 */
	private void stopProcessing() {
		Log.e(TAG, "stopProcessing()");
		stopAnimation();
		View parentLayout = findViewById(R.id.parent_layout);
		if (deviceFoundState == DeviceState.DEVICE_TO_BE_ADDED) {
			parentLayout.setBackgroundResource(R.drawable.transition_to_green);
		} else {
			parentLayout.setBackgroundResource(R.drawable.transition_to_red);
		}
		// The cast needs both background drawables to be TransitionDrawable resources.
		final TransitionDrawable transition = (TransitionDrawable) parentLayout
				.getBackground();
		transition.startTransition(2000);

		// start counting 3secs to execute the next step
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				displayProperMessage();
				if (transition != null) {
					transition.reverseTransition(2000);
				}
			}
		}, 3000);

	}

	private void stopAnimation() {
		wave.setVisibility(View.GONE);
		wave.clearAnimation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		// Reuses the edit menu resource, hiding the edit action and showing only the shop action.
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_shop).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_shop) {
			Preferences pref = new Preferences(this);
			// The shopping link depends on the country stored in Preferences.
			ShoppingCartUtility.openShoppingUri(this, pref.getUserCountry());
		}
		return super.onOptionsItemSelected(item);
	}

	public void onScanButtonClick(View view) {
		// With Bluetooth off, no scan starts; PopupActivity is opened instead, with dialog_type 3.
		if (BleScanUtility.isBluetoothEnabled(this)) {
			scanUtility.scanBleBeaconsForFewSeconds(true);
			Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select",
					getString(R.string.event_scan_tag), 1L);
		} else {
			Intent bluetoothEnableIntent = new Intent(this, PopupActivity.class);
			bluetoothEnableIntent.putExtra("dialog_type", 3);
			startActivity(bluetoothEnableIntent);
		}
	}

	private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the DISABLED action enables the button; the ENABLED action, or any other
			// action, disables it.
			scanButton.setEnabled("com.bririvel.gtag.ACTION_AIRPLANE_MODE_DISABLED"
					.equals(intent.getAction()));

		}
	};

}
