/*
 * Keeps Bluetooth LE connections to every tag stored in the local tag database. Tags are connected
 * one at a time from a queue. Each connection gets its own CustomBluetoothGattCallback, whose RSSI
 * and battery reads feed BluetoothLeWrapper's lists and broadcast intents. Two jobs on the shared
 * connectRequestHandler push unconnected tags back into the queue: a delayed check after each
 * connect attempt and a 30-second periodic timer. Disconnects pass through
 * processDisconnectedTags, which stores timestamps and locations, closes the GATT handle and
 * raises out-of-range notifications and backend events. Bluetooth, airplane-mode, location-mode
 * and shutdown receivers start or stop this work.
 */
package com.bririvel.gigatag.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.popup.BleErrorCodePopup;
import com.bririvel.gigatag.ui.activities.popup.PopupActivity;
import com.bririvel.gigatag.utils.AbstractGatCallbackHelper;
import com.bririvel.gigatag.utils.AirplaneModeUtility;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.BluetoothLeWrapper;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.bririvel.gigatag.utils.LocationUtils;
import com.bririvel.gigatag.utils.NotificationUtils;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.SleepModeUtil;
import com.bririvel.gigatag.utils.SoundPlayerUtility;
import com.bririvel.gigatag.utils.StringUtils;
import com.google.android.gms.location.LocationRequest;

import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * The service is started sticky. The static isServiceRunning flag means only the first onCreate in
 * a process registers receivers, creates the handler and schedules connections; any later instance
 * only rebuilds homeZoneUtility.
 */
public class BluetoothLeConnectionService extends Service {

    public final static String ACTION_GATT_CONNECTED = "com.bririvel.gtag.ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_DISCONNECTED = "com.bririvel.gtag.ACTION_GATT_DISCONNECTED";

    /**
     * Sent through BluetoothLeWrapper.broadcastUpdate together with the tag address and the
     * unsigned byte read from the battery level characteristic.
     */
    public final static String ACTION_READ_BATTERY_STRENGTH = "com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH";

    /**
     * Sent after every successful RSSI read, together with the tag address and the RSSI value.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.bririvel.gtag.ACTION_DATA_AVAILABLE";

    public final static String ACTION_BLUETOOTH_ENABLED = "com.bririvel.gtag.ACTION_BLUETOOTH_ENABLED";
    public final static String ACTION_BLUETOOTH_DISABLED = "com.bririvel.gtag.ACTION_BLUETOOTH_DISABLED";

    public final static String EXTRA_DATA = "com.bririvel.gtag.EXTRA_DATA";

    /**
     * Intent action handled in onStartCommand. The address comes in the TAG_MAC_ADDRESS extra and
     * is queued only when BluetoothLeWrapper does not yet know the tag.
     */
    public final static String NEW_TAG_ADDED = "com.bririvel.gtag.NEW_TAG_ADDED";

    /**
     * Broadcast by onCreate when Bluetooth is off at start, right after every tag has been put in
     * disconnected mode in the database.
     */
    public final static String ACTION_DISCONNECT_ALL_DEVICE = "com.bririvel.gtag.ACTION_DISCONNECT_ALL_DEVICE";

    /**
     * Both airplane-mode actions are rebroadcast by airplaneReceiver after it reads the current
     * mode from AirplaneModeUtility.
     */
    public static final String ACTION_AIRPLANE_MODE_ENABLED = "com.bririvel.gtag.ACTION_AIRPLANE_MODE_ENABLED";

    public static final String ACTION_AIRPLANE_MODE_DISABLED = "com.bririvel.gtag.ACTION_AIRPLANE_MODE_DISABLED";

    public final static String TAG_MAC_ADDRESS = "com.bririvel.gtag.TAG_MAC_ADDRESS";

    private final static String TAG = BluetoothLeConnectionService.class.getSimpleName();

    // Bluetooth notification id
    private static final int BLUETOOTH_NOTIFICATION_ID = 857067;

    // Disconnected state timer for 30 seconds
    private static final int DISCONNECTED_STATE_TIMER_TIMEOUT = 30000;

    /**
     * Used for three 10-second delays: the wait before startServiceOperations runs, the wait
     * before a connect attempt is judged by getConnectRunnable, and the wait before locations are
     * stored after Bluetooth turns off.
     */
    private static final int TAG_OUT_OF_RANGE_DELAY = 10000;

    /**
     * Static, so it outlives a single service instance. onTaskRemoved resets it, which lets the
     * next onCreate do the full setup again.
     */
    private static boolean isServiceRunning = false;

    /**
     * The three battery UUID strings are parsed with UUID.fromString in getServiceDetails to find
     * the service, the characteristic and its notification descriptor.
     */
    private static final String BATTERY_LEVEL_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";

    private static final String BATTERY_LEVEL_CHARACTERISTIC = "00002a19-0000-1000-8000-00805f9b34fb";

    private static final String BATTERY_LEVEL_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Milliseconds between high-accuracy location updates requested by takeGoodEnoughLocation.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 2000;

    /**
     * Used both as the LocationRequest expiration and as the Rx timeout. A location wait therefore
     * ends after at most 30 seconds.
     */
    private static final long LOCATION_TIMEOUT_IN_SECONDS = 30;

    private static final String TAG_GFF_728 = "GFF_728";

    /**
     * Counted in ticks of the 30-second periodic timer. At 60 ticks, the last known location of
     * connected tags is refreshed about every 30 minutes.
     */
    private static final int PASSIVE_LOCATION_UPDATE_INTERVAL = 60;

   /**
    * Location accuracy in meters. takeGoodEnoughLocation only accepts fixes strictly below this,
    * so a fix reporting exactly 150.0 is rejected.
    */
   private static final float SUFFICIENT_ACCURACY = 150.0f;
    /**
     * The same binder is returned for every bind. Clients reach the service instance through
     * MyBinder.getService.
     */
    private IBinder binder = new MyBinder();

    /**
     * Created in onCreate with the no-argument Handler constructor, so posted runnables run on the
     * thread that ran onCreate. It stays null in an instance whose onCreate found isServiceRunning
     * already set.
     */
    private Handler connectRequestHandler;

    /**
     * Created once by setPeriodicTimer and reposted as the same object, so removeCallbacks can
     * find and replace the pending copy.
     */
    private Runnable disconnectedRunnable;

    /**
     * Set by onTaskRemoved. onConnectionStateChange checks it and stops reconnecting after a
     * disconnect.
     */
    private boolean isServiceDestroyCalled = false;

    /**
     * Fetched lazily when the Bluetooth-disabled notification is first shown.
     * startServiceOperations cancels that notification only if the manager already exists.
     */
    private NotificationManager notificationMgr;

    /**
     * Starts at PASSIVE_LOCATION_UPDATE_INTERVAL, so the very first periodic tick already
     * refreshes tag locations.
     */
    private AtomicInteger updateLastLocationCounter = new AtomicInteger(PASSIVE_LOCATION_UPDATE_INTERVAL);

    /**
     * Starts as Subscriptions.empty() and is not reassigned in this class, so the non-null checks
     * in getConnectRunnable always pass.
     */
    private Subscription mSubscriptionCheckPosition = Subscriptions.empty();

    /**
     * Holds trimmed tag addresses waiting for a connect attempt. It is read and changed only in
     * synchronized methods, and duplicates are skipped on insert.
     */
    private Queue<String> connectTagsQueue = new LinkedList<>();

    /**
     * Rebuilt and initialized in every onCreate. locationServiceReceiver uses it to set or remove
     * the user's home zone geofence.
     */
    GoogleUtility homeZoneUtility;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each connect attempt gets one of these, except a reconnect retry, which reuses the same
     * callback. Because of that reuse, connectionAttemptCount carries over from the first drop to
     * the retry.
     */
    class CustomBluetoothGattCallback extends BluetoothGattCallback {

        /**
         * Updated on every connected or disconnected event, and nulled by sample.disconnect. After
         * that, the helper methods do nothing and return false.
         */
        private BluetoothGatt gatt;
        /**
         * True only between a successful connect and the first RSSI reading, so only that first
         * reading can reject the link as too weak.
         */
        private boolean isAfterConnectionRssiRequested = false;
        /**
         * Reset to 0 on a successful connect and incremented after the single immediate reconnect.
         * getConnectRunnable treats any non-zero value as a failed connection.
         */
        private AtomicInteger connectionAttemptCount = new AtomicInteger(0);
        private String macAddress;
        private LocationUtils locationUtils;

        private static final int DEFAULT_VALUE = 0;

        public CustomBluetoothGattCallback() {
        }

        public int getConnectionAttemptCount() {
            return connectionAttemptCount.get();
        }

        public LocationUtils getLocationUtils() {
            return locationUtils;
        }

        public void setLocationUtils(LocationUtils locationUtils) {
            this.locationUtils = locationUtils;
        }

        /**
         * Returns the helper that wraps this connection. The same object is handed to
         * BluetoothLeWrapper.addToActiveList so other code can read RSSI, read battery or
         * disconnect this tag.
         */
        public AbstractGatCallbackHelper getInterface() {
            return sample;
        }

        public BluetoothGatt getGatt() {
            return gatt;
        }

        public void setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
        }

        /**
         * Each operation works on the gatt field current at call time. When gatt is null, it
         * returns false or does nothing.
         */
        private AbstractGatCallbackHelper sample = new AbstractGatCallbackHelper() {

            @Override
            public boolean readRssiValue() {
                // Returns only whether the request was started. The value arrives later in
                // onReadRemoteRssi.
                return gatt != null ? gatt.readRemoteRssi() : false;
            }

            @Override
            public void disconnect() {
                // The handle is disconnected, closed and then nulled, so a second disconnect call,
                // or any later helper call, becomes a no-op.
                if (gatt != null) {
                    Log.d(TAG, "disconnect tag");
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            }

            @Override
            public boolean readBatteryLevel() {
                if (gatt != null) {
                    getServiceDetails(gatt, true);
                    return true;
                } else {
                    return false;
                }
            }
        };

        /**
         * Uses the given address when there is one, and otherwise falls back to the held gatt's
         * device address. It always passes 333, so processDisconnectedTags puts the tag on the
         * disconnected list.
         */
        private void postDisconnectTasks(String macAddress) {
            if (macAddress != null) {
                processDisconnectedTags(gatt, macAddress, 333);
            } else {
                processDisconnectedTags(gatt, gatt.getDevice().getAddress(), 333);
            }
        }

        /**
         * Handles connect and disconnect events for one tag. A successful connect starts service
         * discovery and a first RSSI read, then advances the connect queue. A disconnect either
         * retries once or runs the disconnect processing.
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, " Status = :" + status + "\n New state : " + newState + " " + gatt);

            // Status 257 opens the BleErrorCodePopup activity whatever the new state is; the state
            // handling below still runs afterwards.
            if (status == 257) {

                Intent errorIntent = new Intent(BluetoothLeConnectionService.this, BleErrorCodePopup.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // Service context, not from an activity.
                errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(errorIntent);
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Successfully connected to the GATT Server
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "---- CONNECTED : " + gatt.getDevice().getAddress());
                    connectionAttemptCount.set(DEFAULT_VALUE);
                    this.gatt = gatt;
                    macAddress = gatt.getDevice().getAddress();
                    gatt.discoverServices();
                    isAfterConnectionRssiRequested = true;
                    gatt.readRemoteRssi();

                    // Short pause before connecting the next tag
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.e(TAG,"Sleep interrupted",e);
                    }

                    // Connections are serialized. The next queued tag is dequeued only here, after
                    // a successful connect, or in the timeout runnable from getConnectRunnable.
                    connectNextTag();

                }else{
                    Log.e(TAG,"Not properly connected");
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "---- disCONNECTED : " + macAddress + " === status = "+status);
                // The event's gatt and address replace the stored ones, so the disconnect handling
                // below works on the handle that reported the drop.
                this.gatt = gatt;
                macAddress = gatt.getDevice().getAddress();

                // No reconnect or disconnect processing happens once the service has been removed
                // or while Bluetooth is off.
                if (!isServiceDestroyCalled && (BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this))) {

                    // A tag no longer in the database for any user is only closed, with no retry
                    // and no disconnect notification.
                    if(macAddress != null) {
                        BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                        List<BleTag> temp = dbDataSource.getTagsForAllUsers(macAddress);
                        if(temp.isEmpty()){
                            Log.d(TAG, "--- TAG IS DELETED: NO RE-CONNECT");
                            gatt.close();
                            return;
                        }
                    }

                    int earlierTagState = BleTagsDatabaseWraper.getInstance(getApplicationContext()).getTagConnectionState(
                            macAddress);

                    // Only one immediate retry is made: when the tag was stored as 111 and this
                    // callback has not retried yet. For example, the first drop at count 0 retries
                    // and sets the count to 1. A second drop then takes the else branch and runs
                    // postDisconnectTasks. The count returns to 0 only after a successful connect.
                    if (earlierTagState == 111 && connectionAttemptCount.intValue() == 0
                            && BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {
                        Log.d(TAG, "First reconnect attempt");
                        // The old handle is closed and nulled before reconnecting. connectTag
                        // receives this callback, so the retry keeps the attempt count.
                        getInterface().disconnect();
                        Log.d(TAG,"Sleep for 500 mili");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.e(TAG,"Sleep interrupted");
                        }
                        Log.d(TAG, "Done");
                        connectTag(macAddress, this);
                        connectionAttemptCount.incrementAndGet();
                    } else {
                        Log.d(TAG, "state : " + earlierTagState + " connection count : " + connectionAttemptCount.get());

                        //Post disconnect operations
                        postDisconnectTasks(macAddress);
                    }

                    // If Bluetooth went off while this event was being handled, the handle is
                    // closed here as well.
                    if (!BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {
                        gatt.close();
                    }
                } else {
                    Log.d(TAG, "--- SERVICE destroyed, no re-attempt");
                    Log.d(TAG, "--- or Bluetooth is Off");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING && status == 133) {
                if (gatt != null) {
                    gatt.close();
                }
            }

        }

        /**
         * Last step of the battery setup that starts in onServicesDiscovered. After the
         * notification descriptor write completes, an explicit battery read follows. The write
         * status is not checked.
         */
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            getInterface().readBatteryLevel();
            Log.d(TAG, "------- onDescriptorWrite() complete:");
        }

        /**
         * Battery notifications only reach this log. Stored battery values come solely from
         * onCharacteristicRead.
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "------- onCharacteristicChanged() :");
        }

        /**
         * Every successful read is treated as the battery level, because getServiceDetails is the
         * only place that reads a characteristic. FORMAT_UINT8 at offset 0 yields a value from 0
         * to 255, which is stored per tag and broadcast.
         */
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Integer batteryStrength = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                dbDataSource.updateTagBatteryStrength(gatt.getDevice().getAddress(), batteryStrength);

                Log.d("TAG", "" + batteryStrength);

                BluetoothLeWrapper.broadcastUpdate(getApplicationContext(), ACTION_READ_BATTERY_STRENGTH, gatt.getDevice()
                        .getAddress(), batteryStrength);
            }
        }

        /**
         * On each successful RSSI read, the tag is first checked for deletion and then, on the
         * first reading only, for signal strength. If the stored state is not 111, connected
         * notifications and events follow. Last, the tag is refreshed in the wrapper's active
         * list.
         */
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.d(TAG, "---- Read RSSI : " + rssi + " == " + macAddress);

                // Disconnect the tag if it was deleted
                    BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                    List<BleTag> temp = dbDataSource.getTagsForAllUsers(macAddress);

                    if(temp.isEmpty()){
                        Log.d(TAG, "--- TAG IS DELETED: DISCONNECT TAG");
                        getInterface().disconnect();
                        return;
                    }


                // Applies only to the first reading after connecting. A value of 127, or -90 or
                // lower, hands the tag to postDisconnectTasks, which closes the gatt. For example,
                // -95 disconnects and -89 passes; later weak readings never disconnect here
                // because the flag is cleared below.
                if (isAfterConnectionRssiRequested && (rssi == 127 || rssi <= -90)) {
                    Log.e(TAG, "Tag rssi not strong enough !!!!!!\nSo disconnect tag");
                    postDisconnectTasks(gatt.getDevice().getAddress());
                    return;
                }

                isAfterConnectionRssiRequested = false;

                // When the stored state is not 111, this reading is treated as a fresh connection,
                // which triggers the event and the in-range notification. When the state is
                // already 111, only the active list and broadcast below are refreshed.
                int earlierTagState = dbDataSource.getTagConnectionState(macAddress);

                if (earlierTagState != 111) {
                    Log.d(TAG, "--- NOTIFY THAT TAG IS CONNECTED " + macAddress);

                    final BleTag tag;
                    List<BleTag> temp11 = dbDataSource.getTagForAllUsers(macAddress);
                    if (!temp11.isEmpty()) {
                        tag = temp11.get(0);
                    } else {
                        tag = null;
                    }

                    final Preferences pref = new Preferences(BluetoothLeConnectionService.this);
                    // Only registered users send events. After 13 seconds, a good-enough location
                    // fix is taken and sent as a CONX_EST event for this tag.
                    if (!new OptionalLoginUtil(BluetoothLeConnectionService.this).isNonRegisteredUser()) {
                        connectRequestHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Emits exactly one item, either a fix better than
                                // SUFFICIENT_ACCURACY or null after the timeout. The null case is
                                // handled in onNext.
                                final Observable<Location> locationObservable = takeGoodEnoughLocation();
                                locationObservable.doOnUnsubscribe(new Action0() {

                                    @Override
                                    public void call() {
                                        Log.d(TAG_GFF_728, "onReadRemoteRssi doOnUnsubscribe");
                                    }
                                }).subscribe(new Observer<Location>() {

                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG_GFF_728, "onReadRemoteRssi onCompleted");
                                    }

                                    @Override
                                    public void onError(final Throwable e) {
                                        Log.d(TAG_GFF_728, "onReadRemoteRssi onError " + e);
                                    }

                                    @Override
                                    public void onNext(final Location goodEnoughLocation) {

                                        if (goodEnoughLocation == null) {
                                            Log.d(TAG_GFF_728, "onReadRemoteRssi location is null");
                                        } else {
                                            Log.d(TAG_GFF_728, "onReadRemoteRssi onNext " + goodEnoughLocation.toString());


                                            // sendEvent reads its coordinates back from
                                            // getMostRecentConnectionLostAt, so the fix must be
                                            // stored on the tag before the event is sent.
                                            TriggerLocation location = new TriggerLocation();
                                            location.setLatitude(goodEnoughLocation.getLatitude());
                                            location.setLongitude(goodEnoughLocation.getLongitude());
                                            location.setAccuracy(goodEnoughLocation.getAccuracy());
                                            tag.setMostRecentConnectionLostAt(location);

                                            sendEvent(pref, Event.EventType.CONX_EST, tag, true);

                                        }
                                    }
                                });
                            }
                        }, 13000);
                    }

                    // The in-range notification needs three things: a tag known before (state not
                    // -1), an enter alert enabled on the tag, and the tag belonging to a logged-in
                    // or non-registered user.
                    if ((earlierTagState != -1) && (tag != null && tag.isEnterActive()) &&
                            checkIfUserForAddressIsLoggedIn(macAddress)) {

                        GtagAppUser gtagAppUser =
                                dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));
                        // The home-zone disconnect flag is updated before the in-range
                        // notification is shown.
                        updateTagDisconnectedInHomeZone(dbDataSource, gtagAppUser);

                        //cancel notification if it is still being notified for out of range
                        NotificationUtils.dismissNotification(BluetoothLeConnectionService.this,
                                StringUtils.getNotifcationHashCode(tag, dbDataSource));

                        // Uses the same notification id as the out-of-range alert just dismissed,
                        // so at most one range notification per tag is visible.
                        NotificationUtils.displayNotifications(BluetoothLeConnectionService.this,
                                tag.getFriendlyName() + " " + getString(R.string.noti_in_range),
                                tag.getSelectedTone(),
                                StringUtils.getNotifcationHashCode(tag, dbDataSource),
                                NotificationUtils.isVibrateEnabled(tag.getRangeSettings()),
                                NotificationUtils.isOverridePriorityModeEnabled(tag.getRangeSettings()),
                                tag.getVolumeLevel(), gtagAppUser);
                    }
                }

                // Runs on every successful reading, passing the current RSSI and the helper so the
                // wrapper can drive this connection later.
                BluetoothLeWrapper.getInstance().addToActiveList(getApplicationContext(), macAddress, sample, rssi);

                // Broadcasts the current RSSI with the tag address after every successful reading,
                // whether or not the tag is newly connected.
                BluetoothLeWrapper.broadcastUpdate(getApplicationContext(), ACTION_DATA_AVAILABLE, macAddress, rssi);
            }
        }

        /**
         * If the home zone device is in range and no home zone notification is active, an existing
         * disconnected-in-home-zone flag is cleared. In every other case the flag is set to true.
         */
        private void updateTagDisconnectedInHomeZone(BleTagsDatabaseWraper dbDataSource, GtagAppUser gtagAppUser) {
            if (gtagAppUser.isHomeZoneDeviceInRange()
                    && !gtagAppUser.isHomeZoneNotificationActive()) {
                if (dbDataSource.hasTagDisconnectedInHomeZone(macAddress)) {
                    dbDataSource
                            .setTagDisconnectedInHomeZone(macAddress, false);
                }
            } else {
                dbDataSource.setTagDisconnectedInHomeZone(macAddress, true);
            }
        }

        /**
         * Status is checked, and failed discovery is silently dropped. On success, battery
         * notifications are set up rather than a direct read.
         */
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.d(TAG, " -------- onServicesDiscovered : SUCCESS ----------" + status);

                getServiceDetails(gatt, false);
            }
        }
    }

    /**
     * Receivers, the handler and the first connect cycle are set up only when isServiceRunning was
     * false. homeZoneUtility is rebuilt on every call, even in a second instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isServiceDestroyCalled = false;

        if (!isServiceRunning) {
            isServiceRunning = true;
            Log.d(TAG, "onCreate() -- SERVICE");

            // Set up the bluetooth listener
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The Bluetooth, airplane-mode and location receivers are unregistered again in
            // onTaskRemoved.
            registerReceiver(bluetoothReceiver, filter);

            // Add receiver for airplane mode
            IntentFilter aFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

            registerReceiver(airplaneReceiver, aFilter);

            // Register the shutdown broadcast to clear all the list
            IntentFilter intentFilter = new IntentFilter();
            // Both shutdown actions go to shutdownReceiver, which clears the wrapper's tag lists.
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
            registerReceiver(shutdownReceiver, intentFilter);

            IntentFilter locationServiceFilter = new IntentFilter();
            locationServiceFilter.addAction(LocationManager.MODE_CHANGED_ACTION);

            registerReceiver(locationServiceReceiver, locationServiceFilter);

            // Must exist before startServiceOperationsWithDelay, which posts to it.
            connectRequestHandler = new Handler();

            // With Bluetooth on, connecting starts after TAG_OUT_OF_RANGE_DELAY. With Bluetooth
            // off, every stored tag is marked disconnected at once and
            // ACTION_DISCONNECT_ALL_DEVICE is broadcast.
            if (BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {
                startServiceOperationsWithDelay();
            } else {
                	/* Bluetooth is disabled and hence make all the tags in the disconnected state.
             *  This will ensure that all the tags will be disconnected when the activity is restarted. */
                BleTagsDatabaseWraper.getInstance(getApplicationContext()).putAllTagsInDisconnectedMode();
                Intent disconnectAllDeviceIntent = new Intent(ACTION_DISCONNECT_ALL_DEVICE);
                sendBroadcast(disconnectAllDeviceIntent);
            }
        } else {
            Log.e(TAG, "Service already started");
        }

        // Initialize the home zone utility
        homeZoneUtility = new GoogleUtility(this);

        homeZoneUtility.initializeComponents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, and other starts may have no action. Both
        // are checked before comparing the action.
        if(intent != null && intent.getAction() != null
                && intent.getAction().equals(NEW_TAG_ADDED)) {

            String tagMacAddress = intent.getStringExtra(TAG_MAC_ADDRESS);
            newTagAdded(tagMacAddress);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void newTagAdded(String macAddress) {
        BluetoothLeWrapper wrapper = BluetoothLeWrapper.getInstance();

        // isTagKnown returns -1 for an address in none of the wrapper's states. Tags the wrapper
        // already tracks are left to the existing connect cycle.
        int tagState = wrapper.isTagKnown(macAddress);

        if (tagState == -1)//Tag not in any state i.e. tag is new
        {
            addToConnectQueue(macAddress);
            connectNextTag();
        }
    }

    /**
     * The address is trimmed before the duplicate check and before insertion, so " AA:BB" and
     * "AA:BB" count as the same entry. A null address throws on trim.
     */
    private synchronized void addToConnectQueue(String macAddress) {
        if (!connectTagsQueue.contains(macAddress.trim())) {
            Log.d(TAG, "--- add to queue : " + macAddress);
            connectTagsQueue.add(macAddress.trim());
        }
    }

    /**
     * Starts at most one connection per call, always with a fresh callback. The chain continues
     * from onConnectionStateChange or from the timeout runnable.
     */
    private synchronized void connectNextTag() {

        if (!connectTagsQueue.isEmpty()) {
            Log.d(TAG, "--- Connect to next tag : ");
            connectTag(connectTagsQueue.remove(), null);
        }
    }

    /**
     * Validates the address, then posts the connect to connectRequestHandler. The posted task
     * first re-checks that the tag still exists, then calls connectGatt and schedules the
     * out-of-range check. The cb argument is null for a first attempt and the previous callback
     * for a retry.
     */
    private void connectTag(final String macAddress, final CustomBluetoothGattCallback cb) {

        Log.d(TAG, "--- connectTag : " + macAddress);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // checkBluetoothAddress accepts only upper-case, colon-separated addresses, so the address
        // is upper-cased both here and for getRemoteDevice.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress.toUpperCase())) {
            // An invalid bluetooth address must not be passed to getRemoteDevice
            Log.e(TAG, "Bluetooth address invalid");
            // An invalid address goes straight to disconnect processing with no gatt handle.
            processDisconnectedTags(null, macAddress, 333);
            return;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress.toUpperCase());

        // In an instance without a handler, the connect is not posted and nothing further happens.
        if (connectRequestHandler != null) {
            connectRequestHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Short pause before connecting
                    try { Thread.sleep(200); } catch (InterruptedException e) { Log.e(TAG,"Sleep interrupted");}

		    		/* See if tag is still added, if so reconnect */
                    BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                    List<BleTag> temp = dbDataSource.getTagsForAllUsers(macAddress);
                    if(temp.isEmpty()){
                        Log.d(TAG, "--- tag deleted, do not try to reconnect" + macAddress);
                        BluetoothLeWrapper.getInstance().deleteTag(macAddress);
                        return;
                    }

                    // Reusing the caller's callback keeps its attempt count across the single
                    // reconnect.
                    CustomBluetoothGattCallback temp1 = cb;

                    if (cb == null) {
                        temp1 = new CustomBluetoothGattCallback();
                    }

                    final CustomBluetoothGattCallback customGattCallback = temp1;

                    // autoConnect is false, so this is a direct connect attempt. The returned
                    // handle is captured so the timeout runnable can close it.
                    BluetoothGatt gatt = device.connectGatt(BluetoothLeConnectionService.this, false, temp1);

                    if (connectRequestHandler != null) {
                        Log.d(TAG, "--- set timer for 12 sec : " + macAddress);
                        // The delay is TAG_OUT_OF_RANGE_DELAY, 10000 ms, whatever the log text
                        // says.
                        connectRequestHandler.postDelayed(getConnectRunnable(macAddress, customGattCallback,
                                gatt, dbDataSource), TAG_OUT_OF_RANGE_DELAY);
                    }
                }   
            });
        }
    }

    /**
     * Runs TAG_OUT_OF_RANGE_DELAY after a connect attempt. If the tag is missing from the
     * wrapper's connected list, or its callback has retried, the tag is treated as out of range.
     * Its last location is stored, the disconnect is processed, and the queue advances. A tag
     * connected with a zero count causes nothing here, because onConnectionStateChange already
     * advanced the queue.
     */
    private Runnable getConnectRunnable(final String macAddress, final CustomBluetoothGattCallback customGattCallback,
                                        final BluetoothGatt gatt, final BleTagsDatabaseWraper dbDataSource) {
        return new Runnable() {
            public void run() {
                Log.d(TAG, "--- 12 sec UP!!!! : " + macAddress + " " + (customGattCallback.getConnectionAttemptCount() == 1));

                if (mSubscriptionCheckPosition != null) {
                }
                if (!BluetoothLeWrapper.getInstance().isTagAlreadyInConnectedList(macAddress)
                        || customGattCallback.getConnectionAttemptCount() != 0) {
                    Log.d(TAG, "--- Also tag is disconnected : " + macAddress);


                    if (mSubscriptionCheckPosition !=null)
                    {
                        final Preferences pref = new Preferences(BluetoothLeConnectionService.this);
                        final BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                        GtagAppUser gtagAppUser =
                                dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));

                        // While the home zone device is in range, the home zone coordinates are
                        // stored with the zone radius in the accuracy slot, instead of waiting for
                        // a fix.
                        if (gtagAppUser.isHomeZoneDeviceInRange()) {
                            dbSource.updateTagDetails(macAddress, gtagAppUser.getHomeZoneLatitude(),
                                    gtagAppUser.getHomeZoneLongitude(), gtagAppUser.getHomeZoneRadius());
                        } else {

                            final Observable<Location> locationObservable = takeGoodEnoughLocation();

                            locationObservable.doOnUnsubscribe(new Action0() {

                                @Override
                                public void call() {
                                    Log.d(TAG_GFF_728, "getConnectRunnable doOnUnsubscribe");
                                }
                            }).subscribe(new Observer<Location>() {

                                @Override
                                public void onCompleted() {
                                    Log.d(TAG_GFF_728, "getConnectRunnable onCompleted");
                                }

                                @Override
                                public void onError(final Throwable e) {
                                    Log.d(TAG_GFF_728, "getConnectRunnable onError " + e);
                                }

                                @Override
                                public void onNext(final Location goodEnoughLocation) {

                                    String message;
                                    // When no accurate fix arrives within the timeout, zero
                                    // coordinates and zero accuracy are stored, and the analytics
                                    // event reports no location.
                                    if (goodEnoughLocation == null) {
                                        Log.d(TAG_GFF_728, "getConnectRunnable location is null");

                                        dbDataSource.updateTagDetails(macAddress, 0.00, 0.00, 0.0f);
                                        message = getString(R.string.event_last_location_not_available);
                                    } else {
                                        Log.d(TAG_GFF_728, "getConnectRunnable onNext " + goodEnoughLocation.toString());


                                        dbDataSource.updateTagDetails(macAddress, goodEnoughLocation.getLatitude(),
                                                goodEnoughLocation.getLongitude(), goodEnoughLocation.getAccuracy());

                                        message = getString(R.string.event_last_location_available);

                                    }
                                    Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
                                            message, 0);
                                }
                            });
                        }
                    }

                    // processDisconnectedTags runs only when connectGatt returned a handle; the
                    // queue still advances either way.
                    if (gatt != null) {
                        processDisconnectedTags(gatt, macAddress, 333);
                    }

                    //Connect to the next tag in the queue, as one tag is disconnected
                    connectNextTag();

                }
            }
        };
    }

    /**
     * Delete the tag from all the list
     */
    public void deleteTag(String macAddress) {
        BluetoothLeWrapper.getInstance().deleteTag(macAddress);
    }

    // Periodically queues tags that are not connected and refreshes their last known location
    private void setPeriodicTimer() {
        // With Bluetooth off, no periodic timer is scheduled. startServiceOperations calls this
        // again once Bluetooth is on.
        if (!BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {
            return;
        }
        if (disconnectedRunnable == null) {
            disconnectedRunnable = new Runnable() {
                public void run() {
                    Log.d(TAG, "--- Disconnected timer TIMEOUT " + updateLastLocationCounter);


                    // Ticks 30 s apart. The counter starts at 60, so tick 1 refreshes locations,
                    // resets it to 0 and increments it to 1. Tick n then sees n-1, so the next
                    // refresh is at tick 61, 60 ticks or 30 minutes later.
                    if (updateLastLocationCounter.get() == PASSIVE_LOCATION_UPDATE_INTERVAL) {
                        updateLastKnownLocationOfConnectedTags();
                        updateLastLocationCounter.set(0);
                    }
                    updateLastLocationCounter.incrementAndGet();

                    BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                    // Every tag not connected to this device is queued, and duplicates already
                    // waiting are skipped. connectNextTag then starts only the first one.
                    List<BleTag> tempTag = dbSource.getTagsCurrentlyNotConnectedToThisDevice();

                    if (tempTag != null) {

                        Iterator<BleTag> iterator = tempTag.iterator();
                        while (iterator.hasNext()) {
                            try {
                                addToConnectQueue(iterator.next().getgTagDefinition().getBdAddr());
                            } catch (ConcurrentModificationException e) {
                                Log.e(TAG, "Error while adding to connect queue", e);
                            }
                        }

                        connectNextTag();
                    }

		    		/* Start disconnect timer again */
                    connectRequestHandler.removeCallbacks(disconnectedRunnable, null);
                    connectRequestHandler.postDelayed(disconnectedRunnable, DISCONNECTED_STATE_TIMER_TIMEOUT);
                }
            };
        }

        // Calling setPeriodicTimer again restarts the 30-second countdown rather than adding a
        // second timer.
        connectRequestHandler.removeCallbacks(disconnectedRunnable, null);
        connectRequestHandler.postDelayed(disconnectedRunnable, DISCONNECTED_STATE_TIMER_TIMEOUT);
    }

    // Stores the last known location for all tags that were not out of range
    private void updateLastKnownLocationOfConnectedTags() {
        // Uses the provider's last known location rather than a fresh fix. Errors become null, and
        // nothing is stored for a null location. Tags stored in state 333 or -1 are skipped. Every
        // other added tag gets a new out-of-range timestamp and this location, replaced by the
        // home zone values when the home zone device is in range.
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getApplicationContext());
        locationProvider.getLastKnownLocation()
                          .onErrorReturn(new Func1<Throwable, Location>() {
                              @Override
                              public Location call(Throwable throwable) {
                                  // A failed location request is handled like a missing location.
                                  return null;
                              }
                          })
                          .subscribe(new Action1<Location>() {
                               @Override
                            public void call(Location lastKnownLocation) {
                                if(lastKnownLocation != null) {
                                    Log.d(TAG, "Location updated -" + lastKnownLocation.getLatitude() + ":" + lastKnownLocation.getLongitude());
                                    BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper.getInstance(BluetoothLeConnectionService.this);
                                    List<BleTag> currentConnectedTags = dbSource.getAllAddedTagsForAllUsers();

                                    for (BleTag tag : currentConnectedTags) {

                                        Log.d(TAG, "TAG " + tag.getgTagDefinition().getBdAddr());
                                        int earlierTagState = BleTagsDatabaseWraper.getInstance(getApplicationContext()).getTagConnectionState(
                                                tag.getgTagDefinition().getBdAddr());

                                        Preferences pref = new Preferences(BluetoothLeConnectionService.this);

                                        Log.d(TAG, "Earlier state : " + earlierTagState);

                                        if (earlierTagState != 333 && earlierTagState != -1) {
                                            dbSource.updateOutOfRangeTimestamp(tag.getgTagDefinition().getBdAddr());

                                            updateTagdetails(lastKnownLocation, tag, pref, dbSource);

                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Lets a bound client call the service's public methods, such as newTagAdded and deleteTag,
     * directly.
     */
    public class MyBinder extends Binder {
        public BluetoothLeConnectionService getService() {
            return BluetoothLeConnectionService.this;
        }
    }

    // This will be called if the user/system kills the application
    // (eg: through recent task screen)
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.d(TAG, "------ onTaskRemoved");
        // Clearing the static flag lets the next onCreate do full setup. isServiceDestroyCalled
        // stops onConnectionStateChange from reconnecting dropped tags.
        isServiceRunning = false;
        isServiceDestroyCalled = true;

        // stop media player
        SoundPlayerUtility.getInstance(this).stopPlayback();

        // Disconnect the gtag Device
        BluetoothLeWrapper.getInstance().disconnectAllActiveConnections();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example in an instance whose onCreate skipped registration. The
        // exception is caught and logged.
        try {
            unregisterReceiver(bluetoothReceiver);
            unregisterReceiver(airplaneReceiver);
            unregisterReceiver(locationServiceReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error occurred while removing the receivers", e);
        }

        super.onTaskRemoved(rootIntent);

    }

    // Starts the service operations after a delay if Bluetooth is on and airplane mode is off
    private synchronized void startServiceOperationsWithDelay() {

        // Nothing is scheduled in airplane mode or with Bluetooth off. airplaneReceiver and
        // bluetoothReceiver call this again when those states change.
        if (AirplaneModeUtility.isAirplaneModeEnabled(BluetoothLeConnectionService.this)) {
            return;
        }

        if (BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {

            // Give a 10 seconds delay to start all the operation.
            connectRequestHandler.postDelayed(new Runnable() {
                public void run() {
                    startServiceOperations();
                }
            }, TAG_OUT_OF_RANGE_DELAY);
        }
    }

    /**
     * Restarts connecting from scratch. It cancels the Bluetooth-disabled notification, drops
     * every pending handler task, clears the wrapper's lists, queues every added tag, connects the
     * first one and restarts the periodic timer.
     */
    private void startServiceOperations() {

        if (AirplaneModeUtility.isAirplaneModeEnabled(BluetoothLeConnectionService.this)) {

            return;
        }

        if (BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {

            if (notificationMgr != null) {
                notificationMgr.cancel(BLUETOOTH_NOTIFICATION_ID);
            }

            // Drops pending connect tasks, out-of-range checks, delayed events and the periodic
            // timer. It must run before setPeriodicTimer below, or the new timer would be removed
            // too.
            connectRequestHandler.removeCallbacksAndMessages(null);


            BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper
                    .getInstance(BluetoothLeConnectionService.this);

            List<BleTag> currentConnectedTags = dbDataSource.getAllAddedTagsForAllUsers();

            BluetoothLeWrapper.getInstance().clearAllData();

            // Queue all added tags for connection
            for (BleTag tag : currentConnectedTags) {
                addToConnectQueue(tag.getgTagDefinition().getBdAddr());
            }

            connectNextTag();

            setPeriodicTimer();
        }
    }

    /**
     * Reacts to location mode changes for the user stored in preferences. With the GPS provider
     * enabled, the home zone is set up again. Otherwise, the home zone is disabled in the database
     * and its geofence is removed.
     */
    protected BroadcastReceiver locationServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Preferences pref = new Preferences(BluetoothLeConnectionService.this);

            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            final BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper
                    .getInstance(BluetoothLeConnectionService.this);
            GtagAppUser gtagAppUser =
                    dbSource.getUserSpecificDataFromDatabase(pref.getUserName(""));

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                homeZoneUtility.setHomeZoneForUser(gtagAppUser);
            } else {

                // disable the home zone
                dbSource.disableHomezone(pref.getUserName(""));

                //remove the geofence
                homeZoneUtility.removeGeofence(pref.getUserName(""));
            }
        }
    };

    /**
     * Broadcast receiver for shutdown operation
     */
    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the wrapper's in-memory lists are cleared; the database states are left as they
            // are.
            Log.d(TAG, "Clearing all data for shutdown.");
            // Clear all the data
            BluetoothLeWrapper.getInstance().clearAllData();
        }
    };

    /**
     * Broadcast receiver for airplane mode.
     */
    private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The current mode is read from the system rather than from the intent. Turning
            // airplane mode on only broadcasts and logs analytics; it does not stop existing
            // connections.
            if (AirplaneModeUtility.isAirplaneModeEnabled(getApplicationContext())) {

                Log.d(TAG, "Airplane mode ON");

                Intent airplaneModeIntent = new Intent(ACTION_AIRPLANE_MODE_ENABLED);
                sendBroadcast(airplaneModeIntent);

                Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
                        getString(R.string.event_airplane_on), 0);

            } else {
                Log.d(TAG, "Airplane mode OFF");

                // Restart the service Operation
                startServiceOperationsWithDelay();

                Intent airplaneModeIntent = new Intent(ACTION_AIRPLANE_MODE_DISABLED);
                sendBroadcast(airplaneModeIntent);


                Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
                        getString(R.string.event_airplane_off), 0);

            }
        }
    };

    // Receiver for bluetooth device
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // EXTRA_STATE defaults to BluetoothAdapter.ERROR, which matches neither case. That
            // value, like the turning-on and turning-off states, is ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    // Bluetooth off stops all connection work, shows the disabled notification,
                    // and informs other components.
                    case BluetoothAdapter.STATE_OFF: {
                        /* Stop all the operation */
                        stopServiceOperations();

                        // Create a Bluetooth disable notification
                        displayBluetoothDisabledNotification();

                        Intent bluetoothStatusIntent = new Intent(ACTION_BLUETOOTH_DISABLED);
                        sendBroadcast(bluetoothStatusIntent);

                        Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
                                getString(R.string.event_bluetooth_off), 0);

                        break;
                    }

                    // Bluetooth on schedules a full restart after TAG_OUT_OF_RANGE_DELAY.
                    case BluetoothAdapter.STATE_ON: {

                        /* Start all the operation */
                        startServiceOperationsWithDelay();

                        Intent bluetoothStatusIntent = new Intent(ACTION_BLUETOOTH_ENABLED);
                        sendBroadcast(bluetoothStatusIntent);

                        Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
                                getString(R.string.event_bluetooth_on), 0);

                        break;
                    }
                }
            }
        }
    };

    /**
     * Stop all the active connections
     */
    private synchronized void stopServiceOperations() {
        Log.d(TAG, "IN stopServiceOperations()");

        // Stops all scheduled work and the connect queue, snapshots the added tags, and clears the
        // wrapper. After TAG_OUT_OF_RANGE_DELAY, if Bluetooth is still off, it stores a
        // good-enough location and runs disconnect processing for each snapshotted tag.
        if (disconnectedRunnable != null) {
            connectRequestHandler.removeCallbacks(disconnectedRunnable);
        }

        // Also removes pending connect tasks and out-of-range checks, so no connection work
        // continues after Bluetooth goes off.
        connectRequestHandler.removeCallbacksAndMessages(null);
        connectTagsQueue.clear();

        // Get all the tags added to the device
        BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper.getInstance(this);
        // Read before the wrapper is cleared. The delayed task below works from this snapshot.
        final List<BleTag> currentConnectedTags = dbSource.getAllAddedTagsForAllUsers();

        BluetoothLeWrapper.getInstance().clearAllData();




        if (currentConnectedTags.isEmpty()) {
            Log.d(TAG, "No tags connected. No need to get the location");
        }else{
            connectRequestHandler.postDelayed(new Runnable() {
                public void run() {
                    // Skipped entirely when Bluetooth came back on within the delay, since
                    // startServiceOperations then handles the tags.
                    if (!BleScanUtility.isBluetoothEnabled(BluetoothLeConnectionService.this)) {

                        final Observable<Location> locationObservable = takeGoodEnoughLocation();

                        locationObservable.doOnUnsubscribe(new Action0() {

                            @Override
                            public void call() {
                                Log.d(TAG_GFF_728, "stopServiceOperations doOnUnsubscribe");
                            }
                        }).subscribe(new Observer<Location>() {

                            @Override
                            public void onCompleted() {
                                Log.d(TAG_GFF_728, "stopServiceOperations onCompleted");
                            }

                            @Override
                            public void onError(final Throwable e) {
                                Log.d(TAG_GFF_728, "stopServiceOperations onError " + e);
                            }

                            @Override
                            public void onNext(final Location goodEnoughLocation) {

                                // If no accurate fix arrives, no tag is processed and the database
                                // states are not reset.
                                if (goodEnoughLocation == null) {
                                    Log.d(TAG_GFF_728, "stopServiceOperations location is null");
                                } else {
                                    Log.d(TAG_GFF_728, "stopServiceOperations onNext " + goodEnoughLocation.toString());

                                    for (BleTag tag : currentConnectedTags) {
                                        Log.d(TAG, "TAG " + tag.getgTagDefinition().getBdAddr());
                                        int earlierTagState = BleTagsDatabaseWraper.getInstance(getApplicationContext()).getTagConnectionState(
                                                tag.getgTagDefinition().getBdAddr());

                                        Log.d(TAG, "Earlier state : " + earlierTagState);


                                        // Get userId to get details about the users

                                        Preferences pref = new Preferences(BluetoothLeConnectionService.this);



                                        // Tags whose state is 333 keep their stored location.
                                        // Every snapshotted tag is still processed as
                                        // disconnected, which can raise its out-of-range
                                        // notification.
                                        if (earlierTagState != 333 && goodEnoughLocation != null) {
                                                updateTagdetails(goodEnoughLocation, tag, pref, dbSource);
                                                }

                                        processDisconnectedTags(null, tag.getgTagDefinition().getBdAddr(),
                                                333);


                                    }
                                    // Reset after the loop, so each tag's earlier state is still
                                    // readable inside processDisconnectedTags.
                                    BleTagsDatabaseWraper.getInstance(getApplicationContext()).putAllTagsInDisconnectedMode();
                                }
                            }
                        });
                    }
                }
            }, TAG_OUT_OF_RANGE_DELAY);
        }
    }

    /**
     * Shows a notification that Bluetooth is disabled.
     */
    private void displayBluetoothDisabledNotification() {

        // The manager is cached, so startServiceOperations can later cancel this notification by
        // its fixed id.
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(this, PopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("dialog_type", 3);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 268435456);

        Notification.Builder mBuilder = new Notification.Builder(BluetoothLeConnectionService.this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.bluetooth_disabled))
                .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.bluetooth_disabled)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        Notification noti = mBuilder.build();

        // In sleep mode only the default vibration is used. Otherwise all defaults apply: sound,
        // vibration and lights.
        noti.defaults = !SleepModeUtil.isSleepModeActive(BluetoothLeConnectionService.this) ? Notification.DEFAULT_ALL
                : Notification.DEFAULT_VIBRATE;

        // The fixed BLUETOOTH_NOTIFICATION_ID makes repeated Bluetooth-off events replace one
        // notification instead of stacking.
        notificationMgr.notify(BLUETOOTH_NOTIFICATION_ID, noti);
    }

    /**
     * Finds the battery characteristic. With isBatteryStrengthRequested it reads the
     * characteristic, and the result arrives in onCharacteristicRead. Without it, it enables
     * notifications and writes the descriptor, and onDescriptorWrite then asks for a read. A
     * missing service, characteristic or descriptor is only logged.
     */
    private void getServiceDetails(BluetoothGatt gatt, boolean isBatteryStrengthRequested) {
        BluetoothGattService gattService = gatt
                .getService(UUID
                        .fromString(BATTERY_LEVEL_SERVICE));

        BluetoothGattCharacteristic characteristics = null;
        if (gattService != null) {
            characteristics = gattService
                    .getCharacteristic(UUID
                            .fromString(BATTERY_LEVEL_CHARACTERISTIC));
        }

        if (characteristics != null) {
            if (isBatteryStrengthRequested) {
                gatt.readCharacteristic(characteristics);
            } else {

                // setCharacteristicNotification enables delivery on the phone only. The descriptor
                // write below asks the tag itself to start sending notifications.
                if (gatt.setCharacteristicNotification(characteristics, true)) {
                    Log.d(TAG, "------- CHAR NOTIFICATION STARTED ---------");

                    BluetoothGattDescriptor descriptor = characteristics
                            .getDescriptor(UUID
                                    .fromString(BATTERY_LEVEL_DESCRIPTOR));

                    if (descriptor == null) {
                        Log.d(TAG, " ========= Descriptor is null ========== ");
                    } else {

                        descriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (gatt.writeDescriptor(descriptor)) {
                            Log.d(TAG, "------- WRITE DESC STARTED ---------");
                        } else {
                            Log.d(TAG, "------- FAIL TO STARTED WRITE DESC ---------");
                        }
                    }
                } else {
                    Log.d(TAG, "------- FAIL TO SET CHAR NOTIFICATION ---------");
                }
            }
        } else {
            Log.d(TAG, " ========= characteristics is null ========== ");
        }
    }

    /**
     * Check if the tag is added to the logged in user.
     */
    private boolean checkIfUserForAddressIsLoggedIn(String macAddress) {

        // True when the user is logged in to the backend or in non-registered mode, and the tag
        // also belongs to the current user.
        Preferences pref = new Preferences(this);
        boolean isLoggedIn = BackendUtil.isUserLoggedIn(pref) || new OptionalLoginUtil(this).isNonRegisteredUser();
        return isLoggedIn && BleTagsDatabaseWraper.getInstance(this).isTagAddedToCurrentUser(macAddress);
    }

    /**
     * Check if a state is changed to disconnected
     */
    private synchronized void checkIfStateChangedToDisconnected(int earlierTagState, String macAddress) {

        // For a tag previously stored as 111 or 222, a CONX_LOST event is sent and, when the
        // conditions hold, an out-of-range notification is shown. The break sits inside the
        // notification branch, so in every other case control falls through to the default log.
        switch (earlierTagState) {

            // Connected state. Either from Connected or connecting state
            case 111:
            case 222: {

                Log.d(TAG, "--- NOTIFY THAT TAG IS DISCONNECTED");

                final BleTag tag;
                BleTagsDatabaseWraper dbDataSource = BleTagsDatabaseWraper.getInstance(this);
                List<BleTag> temp = null;
                // An empty address leaves tag null, and sendEvent then only logs.
                if(!StringUtils.isEmpty(macAddress)) {
                    temp = dbDataSource.getTagForAllUsers(macAddress);
                    if(!temp.isEmpty()) {
                        tag = temp.get(0);
                    } else {
                        tag = null;
                    }
                }else{
                    tag = null;
                }



                Preferences pref = new Preferences(this);
                // The event carries whatever location getMostRecentConnectionLostAt returns for
                // the tag loaded here; no new fix is taken.
                if (!new OptionalLoginUtil(this).isNonRegisteredUser()) {
                    sendEvent(pref, Event.EventType.CONX_LOST,tag,true);
                }

                if (tag != null && tag.isLeaveActive() && checkIfUserForAddressIsLoggedIn(macAddress)) {

                        GtagAppUser gtagAppUser =
                                dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));
                        // Marks the tag as disconnected in the home zone only while the home zone
                        // device is in range and no home zone notification is active.
                        if (gtagAppUser.isHomeZoneDeviceInRange()
                                && !gtagAppUser.isHomeZoneNotificationActive()) {
                            BleTagsDatabaseWraper.getInstance(this).setTagDisconnectedInHomeZone(macAddress, true);
                        }

                        // check loose settings or notifications.
                        NotificationUtils.displayNotifications(this,
                                tag.getFriendlyName() + " " + getString(R.string.noti_out_of_range),
                                tag.getSelectedTone(),
                                StringUtils.getNotifcationHashCode(tag, dbDataSource),
                                NotificationUtils.isVibrateEnabled(tag.getRangeSettings()),
                                NotificationUtils.isOverridePriorityModeEnabled(tag.getRangeSettings()),
                                tag.getVolumeLevel(), gtagAppUser);
                        break;
                }
            }
            default: {
                Log.d(TAG, "Default disconnected case: Do not check for updates");
            }
        }
    }

    /**
     * Post disconnect operations
     */

    private synchronized void processDisconnectedTags(BluetoothGatt gatt, String macAddress, int currentState) {

        Log.d(TAG, "IN processDisconnectedTags");

        // Needs at least an address or a gatt handle. The state lookup below always uses the
        // address.
        if (StringUtils.isEmpty(macAddress) && gatt == null) {
            Log.e(TAG, "Every thing empty, RETURN");
            return;
        }

        // The earlier state is read before the tag changes lists, so
        // checkIfStateChangedToDisconnected can see the state it is leaving.
        int earlierTagState = BleTagsDatabaseWraper
                .getInstance(getApplicationContext()).getTagConnectionState(macAddress);
        Log.d(TAG, "Earlier state : " + earlierTagState);

        // The out-of-range timestamp is refreshed only when the earlier state is neither 333 nor
        // -1.
        if (earlierTagState != 333  && earlierTagState != -1) {
            BleTagsDatabaseWraper.getInstance(this).updateOutOfRangeTimestamp(macAddress);

        }

        // add to the appropriate list.
        if (currentState == 333) {
            BluetoothLeWrapper.getInstance().addToDisconnectedList(getApplicationContext(), macAddress);
        } else if (currentState == 222) {
            BluetoothLeWrapper.getInstance().addToConnectingList(getApplicationContext(), macAddress);
        }

        // Closing here releases the handle, so the next connect attempt for this tag starts with a
        // new one.
        if (gatt != null) {
            gatt.close();
        }

        checkIfStateChangedToDisconnected(earlierTagState, macAddress);
    }

    /**
     * While the home zone device is in range, the home zone coordinates are stored with the zone
     * radius in the accuracy slot. Otherwise bestLocation is used, so it must not be null on that
     * path.
     */
    private void updateTagdetails(Location bestLocation, BleTag tag, Preferences pref, BleTagsDatabaseWraper dbSource) {
        GtagAppUser gtagAppUser =  dbSource.getUserSpecificDataFromDatabase(pref.getUserName(""));

        if (gtagAppUser.isHomeZoneDeviceInRange()) {
            dbSource.updateTagDetails(tag.getgTagDefinition().getBdAddr(), gtagAppUser.getHomeZoneLatitude(),
                    gtagAppUser.getHomeZoneLongitude(), gtagAppUser.getHomeZoneRadius());
        } else {
            dbSource.updateTagDetails(tag.getgTagDefinition().getBdAddr(), bestLocation.getLatitude(),
                    bestLocation.getLongitude(), bestLocation.getAccuracy());
        }
    }


    /**
     * A null tag is only logged. Otherwise the event's location is built from the tag's
     * getMostRecentConnectionLostAt, which must not be null. The owner id, the device id (default
     * 0) and the current time are added before the event is handed to the event manager.
     */
    private void sendEvent(Preferences pref, Event.EventType etype,BleTag tag, boolean isFine) {
        if (tag == null)
        {
            Log.e(TAG,">>>>>> tag is null for event " + etype);
        }
        else {
            Log.d("GFF-705", "sendEvent " + etype + " address " + tag.getgTagDefinition().getBdAddr() + " id " + tag.getGTagId());
            Log.e(TAG,">>>>>>>>> send event " + etype + " --- " + tag.getFriendlyName());
            Event latEvent = new Event();
            latEvent.setType(etype);
            latEvent.setOid(pref.getOwnerId(""));
            latEvent.setNickName("GtagEvent" + etype);
            LocationGtagVal loc = new LocationGtagVal();

            loc.setType(LocDefType.GTAG);
            loc.setAccuracy(tag.getMostRecentConnectionLostAt().getAccuracy());
            loc.setLongitude(tag.getMostRecentConnectionLostAt().getLongitude());
            loc.setLatitude(tag.getMostRecentConnectionLostAt().getLatitude());
            loc.setgTagId(tag.getGTagId());
            loc.setBdAddress(tag.getgTagDefinition().getBdAddr());
            loc.setIsFine(isFine);
            // The battery level stored for the tag, from 0 to 255, is sent as a double.
            loc.setTagBatteryDate((double) tag.getBatteryStrength());
            loc.setFriendlyName(tag.getFriendlyName());


            latEvent.setLocation(loc);

            latEvent.setRegistrationDate(new Date(System.currentTimeMillis()));
            latEvent.setOriginDevice(pref.getDeviceId(0));
            // Creation results are only observed for logging. onError is empty, so a failed create
            // leaves no trace here.
            GtagApplication.getWrapperFrom(BluetoothLeConnectionService.this).getEventManager().create(latEvent).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                    Log.d("GFF-705", "tag.getGTagId() " + tag.getGTagId());
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {

                }
            });
        }
    }


    /**
     * Requests high-accuracy fixes every 2 s, keeps only fixes under 150 m, and takes the first
     * one, delivered on the main thread. For example, fixes of 300 m, 180 m and 90 m arriving 2 s
     * apart emit the 90 m fix after about 6 s. If no accepted fix arrives within 30 s, the timeout
     * switches to a single null item, which is why every subscriber checks onNext for null.
     */
    private Observable<Location> takeGoodEnoughLocation()
    {
        Log.d(TAG_GFF_728, "takeGoodEnoughLocation start");

        final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getApplicationContext());

        final LocationRequest req = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setExpirationDuration(TimeUnit.SECONDS.toMillis(LOCATION_TIMEOUT_IN_SECONDS))
                .setInterval(LOCATION_UPDATE_INTERVAL);



        return locationProvider.getUpdatedLocation(req).filter(new Func1<Location, Boolean>() {
            @Override
            public Boolean call(Location location) {
                return location.getAccuracy() < SUFFICIENT_ACCURACY;
            }
        }).timeout(LOCATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS, rx.Observable.just((Location) null), AndroidSchedulers.mainThread()).first().observeOn(
        AndroidSchedulers.mainThread());


    }

}
