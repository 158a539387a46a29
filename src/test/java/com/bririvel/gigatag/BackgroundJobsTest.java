/*
 * Drives the app's background behaviour through the same entry points the phone uses (broadcasts,
 * alarms, notification intents, menu clicks and Robolectric's Bluetooth GATT shadows) and checks
 * the results in notifications, the app's SQLite tables, scheduled alarms and the backend's HTTP
 * answers. Tags are played by tag(), which installs a connection interceptor per address; it
 * shares the links, present and modes state with home() and the tests. Most tests first call
 * home(), which creates the account and its tags on the server, logs in and waits until the app's
 * database holds a state for each tag. The test then changes the phone or a tag and checks what
 * followed. freshPhone must run before each test so that permissions, Bluetooth, GPS and a
 * location fix are in place.
 */
package com.bririvel.gigatag;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 29-44: the background service, alarms, boot, sleep mode, home zone and the other jobs, each
 * started as the phone starts it. Tags are played with Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundJobsTest.Geocoding.class)
public class BackgroundJobsTest extends AppHost {

    /** The phone's geocoder: every place lies at one address. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Replaces Geocoder.getFromLocation for every run of this class: the coordinates and the
         * max count are ignored and a one-element list comes back, so any reverse lookup yields
         * the same address line and locality, which setsUpTheHomeZone expects joined as "line,
         * locality".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "Unter den Linden 1");
            address.setLocality("Berlin");
            return Collections.singletonList(address);
        }
    }

    /**
     * Password for every account the tests create, reused by reef() for identity logins.
     */
    private static final String PW = "Abcdef12";
    /**
     * Static, so it keeps counting across test instances; JUnit makes a new instance for each test
     * method, and each instance takes two values from it.
     */
    private static int nextMac;
    /**
     * Content URI handed back as the picked ringtone in alerts(); freshPhone registers it with
     * ShadowMediaPlayer so that a player created for it can be prepared.
     */
    private static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

    /** Each tag's live connection, and the tags switched on. */
    private final Map<String, BluetoothGatt> links = new HashMap<>();
    /**
     * tag() adds an address when switched on and removes it when off; the interceptor connects
     * only while the address is listed, so a switched-off tag ignores reconnection attempts until
     * tag(mac, true).
     */
    private final List<String> present = new ArrayList<>();
    /** How a tag answers a connection: strong (default), weak signal, or a BLE stack error. */
    private final Map<String, String> modes = new HashMap<>();
    /**
     * Every MediaPlayer the app creates, in creation order, filled by the listener set in
     * freshPhone; the alarm tests take the last one as the tone.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /** This test's tags (the server knows each address once). */
    private final String keys = String.format("C0:00:00:00:00:%02X", ++nextMac);
    /**
     * Field initializers run in declaration order, so keys always gets the lower number: the first
     * instance gets C0:00:00:00:00:01 and :02, the second :03 and :04.
     */
    private final String bag = String.format("C0:00:00:00:00:%02X", ++nextMac);

    /**
     * Runs before every test and puts in place what the app checks before it monitors tags: the
     * BLE feature, the location permissions, an enabled adapter, an enabled GPS provider and a
     * current fix.
     */
    @Before
    public void freshPhone() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Gives the location shadow a fix right away, so a request for the last known location
        // finds one.
        fix();
        // Registers the tone with a duration of 60000 ms and a preparation delay of 0, so a player
        // for TONE prepares at once and is still playing when the test checks it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), TONE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The listener is static in ShadowMediaPlayer and captures this instance's list, so each
        // test replaces it with its own.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void keepsTagsConnectedInBackground() throws Exception {
        home("keep@example.org", keys, bag);
        // 87 is the byte the played level characteristic holds, so the app has read that value
        // from each tag; both tags must have reached state "111" for the string to match.
        assertEquals("111 87 111 87", state(keys) + " " + column(keys, "battery_strength") + " " + state(bag)
                + " " + column(bag, "battery_strength"));
        // Only bag drops; keys stays linked, which checks that one tag's loss leaves the other's
        // state alone.
        tag(bag, false);
        run(12000);
        assertEquals("111 333", state(keys) + " " + state(bag));
        // A stored time above zero shows that the app stamped the state change of bag.
        assertTrue(Long.parseLong(column(bag, "last_update_time")) > 0);
    }

    @Test
    public void weakSignalCountsAsOutOfRange() throws Exception {
        // With "weak" the interceptor reports an RSSI of -95 instead of -60 but still connects;
        // home() then waits only for any state of bag, not for "111".
        modes.put(bag, "weak");
        home("weak@example.org", keys, bag);
        assertEquals("111 333", state(keys) + " " + state(bag));
    }

    @Test
    public void outOfRangeAlarmSoundsAndIsSilenced() throws Exception {
        Activity home = home("alarm@example.org", keys);
        // Without alerts() the out-of-range notification would carry no tone, and players would
        // hold no started player.
        alerts(home, "Keys");
        tag(keys, false);
        run(12000);
        assertEquals("[Keys is out of range]", texts().toString());
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // Sending the delete intent acts as a swipe of the notification; the player must then
        // reach END, that is, be released.
        notification().deleteIntent.send(); // swiped away
        until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END);
        tag(keys, true);
        // After 31000 ms of looper time the tag has reconnected; texts() shows a single text, so
        // the out-of-range text is no longer among the posted notifications.
        run(31000);
        assertEquals("[Keys is back in range]", texts().toString());
    }

    @Test
    public void reportsConnectionEventsWithLocation() throws Exception {
        home("events@example.org", keys);
        // The test lets time pass before the fresh fix arrives, so the connection event is sent
        // only after the fix, not on connecting.
        run(13500);
        fix(); // the fresh fix the connection event waits for
        until(() -> events("events@example.org").contains("conx_est"));
        run(20000); // the periodic timer stores the connected tag's place
        tag(keys, false);
        run(12000);
        until(() -> events("events@example.org").contains("conx_lost"));
        String lost = events("events@example.org");
        // The lost event must carry the fix's latitude and the tag's address; on failure the
        // assertion message shows the whole JSON.
        assertTrue(lost, lost.contains("52.52") && lost.contains(keys));
    }

    @Test
    public void keepsEventsOfflineAndSendsThemWhenConnectionReturns() throws Exception {
        home("offline@example.org", keys);
        // With the server down and the network off, the app can send nothing; the wait ends once
        // SyncManager logs a message that starts with "Failed created".
        server.stop();
        try {
            network(false);
            tag(keys, false);
            run(12000);
            until(() -> ShadowLog.getLogsForTag("[SyncManager]").stream().anyMatch(l -> l.msg.startsWith("Failed created")));
        } finally {
            // In finally so that the server comes back even when the wait above fails.
            server.start(); // the same address again
        }
        String none = events("offline@example.org");
        // Read while the phone is still offline: the backend must not yet hold the lost event.
        assertTrue(none, !none.contains("conx_lost"));
        network(true);
        // network(true) broadcasts CONNECTIVITY_ACTION; the wait passes once the app has sent the
        // kept event.
        until(() -> events("offline@example.org").contains("conx_lost"));
    }

    @Test
    public void registersThePhoneAsCloudDevice() throws Exception {
        home("device@example.org");
        // 0 is the default passed in, so a positive id shows that the app stored one after
        // registering the phone.
        long id = new com.bririvel.gigatag.misc.Preferences(app()).getDeviceId(0);
        assertTrue(id > 0);
        String devices = http("GET", "/v1/devices/" + id, session("device@example.org"), null).toString();
        assertTrue(devices, devices.contains("Your Device"));
    }

    @Test
    public void bootRestartsServiceAndRestoresSleepMode() throws Exception {
        Activity home = home("boot@example.org", keys);
        // Starts an 8-hour sleep mode; its end time is read back from the preferences and later
        // compared with the alarm set at boot.
        shadowOf(home).clickMenuItem(R.id.sound_8_hr);
        long until = new com.bririvel.gigatag.misc.Preferences(app()).getSleepModeDuration(0);
        BluetoothGatt before = links.get(keys);
        reboot();
        run(12000);
        // reboot() cleared links, so a new entry there that is connected shows that the app
        // connected again after BOOT_COMPLETED.
        assertTrue(links.get(keys) != before && shadowOf(links.get(keys)).isConnected());
        // The first alarm after boot must fire exactly at the stored end of sleep mode.
        assertEquals(until, alarms().getNextScheduledAlarm().triggerAtTime);
        // A timed sleep that ended while the phone was off ends at boot (stored state after a reboot).
        new com.bririvel.gigatag.misc.Preferences(app()).setSleepModeDuration(System.currentTimeMillis() - 600000);
        reboot();
        // The end was set 600000 ms in the past, so at boot the app resets the duration to 0 and
        // schedules no alarm.
        assertEquals(0, new com.bririvel.gigatag.misc.Preferences(app()).getSleepModeDuration(0));
        assertEquals(null, alarms().peekNextScheduledAlarm());
    }

    @Test
    public void sleepModeMutesAlarmsForAPeriod() throws Exception {
        Activity home = home("sleep@example.org", keys);
        alerts(home, "Keys");
        shadowOf(home).clickMenuItem(R.id.sound_1_hr);
        assertEquals("Sound off for 1 hour", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.sleep_mode_message)).getText().toString());
        // Lets the looper run so the options menu is rebuilt before its visibility is read.
        run(100);
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_sound_off).isVisible());
        tag(keys, false);
        run(12000);
        assertEquals("[Keys is out of range]", texts().toString());
        // The notification is still posted, but it has no sound and no player was started.
        assertTrue(notification().sound == null);
        for (MediaPlayer p : players) assertTrue(shadowOf(p).getState() != ShadowMediaPlayer.State.STARTED);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // A 1-hour sleep mode ends 3600000 ms ahead; checking for more than 3500000 leaves room
        // for the time the test has run.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 3500000);
        // Sending the alarm's PendingIntent by hand stands for the end of the hour; the menu then
        // offers the sound item again.
        alarm.operation.send(); // the hour is over
        run(100);
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_sound).isVisible());
    }

    @Test
    public void setsUpTheHomeZone() throws Exception {
        Activity home = home("zone@example.org");
        // Drawer row 2 opens the home zone screen, started next.
        drawer(home, 2);
        Activity zone = startNext();
        find(zone.getWindow().getDecorView(), zone.getString(R.string.homezone_activate_message)).performClick();
        until(() -> "Unter den Linden 1, Berlin".equals(
                ((TextView) zone.findViewById(R.id.current_homezone)).getText().toString()));
        zone.findViewById(R.id.homezone_address).performClick();
        Activity map = startNext();
        ((android.view.ViewGroup) map.findViewById(R.id.autocomplete).getParent()).getChildAt(2).performClick();
        run(100);
        shadowOf(map).clickMenuItem(R.id.menu_ok);
        assertTrue(map.isFinishing());
        // Geofences are looked up by the account's mail; the text must hold the fix's coordinates
        // and a radius.
        String fence = LocationServices.geofences().get("zone@example.org").toString();
        assertTrue(fence, fence.contains("52.52,13.405 r="));
        // The chosen zone is active ("1") and stored in table_user with the fix's latitude.
        assertEquals("1 52.52", user("zone@example.org", "hz_active_state") + " "
                + user("zone@example.org", "hz_address_latitude"));
    }

    @Test
    public void homeZoneDefersAlarmsUntilLeavingHome() throws Exception { // alarms muted at home
        Activity home = home("walk@example.org", keys);
        alerts(home, "Keys");
        drawer(home, 2);
        Activity zone = startNext();
        ((CompoundButton) zone.findViewById(R.id.homezone_activation_switch)).setChecked(true);
        run(500);
        LocationServices.sendTransition(app(), Geofence.GEOFENCE_TRANSITION_ENTER);
        until(() -> "1".equals(user("walk@example.org", "hz_device_in_range")));
        tag(keys, false);
        run(12000);
        // Inside the zone the loss posts no notification; the tag row is only marked with
        // disconnected_in_homezone = 1.
        assertEquals("[] 1", texts() + " " + column(keys, "disconnected_in_homezone"));
        LocationServices.sendTransition(app(), Geofence.GEOFENCE_TRANSITION_EXIT);
        // On EXIT the held alarm and a zone notice are posted; texts() sorts them, so their order
        // is fixed.
        until(() -> texts().size() == 2);
        assertEquals("[Keys is out of range, You have left your home zone.]", texts().toString());
    }

    @Test
    public void bluetoothOffWarnsAndReEnables() throws Exception {
        home("bt@example.org", keys);
        BluetoothGatt before = links.get(keys);
        // Sets the adapter off first and then broadcasts, so a receiver that reads the adapter
        // sees the new state.
        bluetooth(false);
        run(100);
        Notification n = notification();
        assertEquals("Bluetooth is off. Your tags are not monitored.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        Activity popup = startNext();
        Intent ask = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is on before the result arrives, as if the user had allowed the request.
        bluetooth(true); // Allow
        shadowOf(popup).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(popup.isFinishing());
        run(12000);
        assertTrue(links.get(keys) != before && shadowOf(links.get(keys)).isConnected());
        // An empty list shows that the Bluetooth warning was removed once the tag reconnected.
        assertEquals("[]", texts().toString());
    }

    @Test
    public void connectivityBannerShowsWhatIsOff() throws Exception {
        Activity home = home("banner@example.org");
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The app learns of the change only through this broadcast; the shadow's provider state
        // alone sends none.
        app().sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        run(100);
        View banner = home.findViewById(R.id.sticky_message_map_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner text is the label with its HTML markup removed, so both sides are compared as
        // plain text.
        assertEquals(Html.fromHtml(home.getString(R.string.label_location_off)).toString(),
                ((TextView) banner.findViewById(R.id.sticky_message_text)).getText().toString());
        banner.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void bleStackErrorShowsPopup() throws Exception {
        // In "error" mode the interceptor posts a disconnect with status 257 instead of
        // connecting.
        modes.put(keys, "error");
        Activity popup = home("stack@example.org", keys);
        // home() returns whatever activity login ended on, which may already be the popup;
        // otherwise the popup is the next started activity.
        if (!popup.getClass().getSimpleName().equals("BleErrorCodePopup")) popup = startNext();
        assertEquals("com.bririvel.gigatag.ui.activities.popup.BleErrorCodePopup", popup.getClass().getName());
        assertEquals(popup.getString(R.string.ble_error_received), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void buysATagInTheUsersCountry() throws Exception {
        server.createAccount("buy@example.org", PW, "Ann", "Test");
        // Sets the account's country to DE before login; the shop link then opens on the store's
        // host that ends in .de.
        http("POST", "/identity/api/v1/user/update", "reefssid=" + reef("buy@example.org"), "country=DE");
        Activity home = logIn(follow(launch()), "buy@example.org", PW);
        drawer(home, 4);
        Intent shop = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString(), shop.getDataString().startsWith("http://www.amazon.de/"));
    }

    @Test
    public void givesFeedbackByMail() throws Exception {
        Activity home = home("feedback@example.org");
        drawer(home, 5);
        // Drawer row 5 first shows the rating question; answering no opens the feedback form.
        assertEquals(home.getString(R.string.title_activity_feedback), dialogText()); // rate in the store?
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Activity form = startNext();
        ((EditText) form.findViewById(R.id.feedback_message)).setText("Great");
        find(form.getWindow().getDecorView(), form.getString(R.string.next)).performClick();
        // The form starts a chooser; the mail intent is its EXTRA_INTENT, with the address as the
        // scheme-specific part of the data URI.
        Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example Great", mail.getData().getSchemeSpecificPart() + " "
                + mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(home.getString(R.string.feedback_gtag) + "1602081422 | EN", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void showsWhatsNewAfterAnUpdate() throws Exception {
        server.createAccount("new@example.org", PW, "Ann", "Test");
        // A fresh install has no What's New version stored, so the first login stops on
        // WhatsNewActivity instead of Home.
        Activity whatsNew = submitLogIn(follow(launch()), "new@example.org", PW);
        assertEquals("WhatsNewActivity", whatsNew.getClass().getSimpleName());
        ViewPager pages = whatsNew.findViewById(R.id.pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        TextView done = whatsNew.findViewById(R.id.page_action);
        assertEquals(whatsNew.getString(R.string.done), done.getText().toString());
        // The dot ids are consecutive from this value, so the current page's dot is firstDot plus
        // the current item.
        int firstDot = 956232; // WhatsNewActivity's id of the first page's dot
        // The first dot must be black and the current, last page's dot orange.
        assertEquals(List.of(Color.BLACK, whatsNew.getColor(R.color.orange)), List.of(
                ((GradientDrawable) whatsNew.findViewById(firstDot).getBackground()).getColor().getDefaultColor(),
                ((GradientDrawable) whatsNew.findViewById(firstDot + pages.getCurrentItem()).getBackground()).getColor().getDefaultColor()));
        done.performClick();
        assertEquals("HomeActivity", follow(whatsNew).getClass().getSimpleName());
        // Dismissing the pages stores the current VERSION_CODE in the preferences.
        assertEquals(com.bririvel.g_tag.BuildConfig.VERSION_CODE,
                new com.bririvel.gigatag.misc.Preferences(app()).getWhatsNewAppVersion(0));
    }

    @Test
    public void showsAboutAndLicences() throws Exception {
        Activity login = follow(launch());
        // A long click on the login screen's icon opens the about screen.
        login.findViewById(R.id.icon).performLongClick();
        Activity about = startNext();
        WebView licence = about.findViewById(R.id.webview_apache2);
        assertTrue(shadowOf(licence).getLastLoadDataWithBaseURL().data.contains("Apache License"));
        // Both key events are needed: the back key is handled on the UP event after a DOWN.
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
    }

    @Test
    public void navigatesToATagsLastPlace() throws Exception {
        Activity home = home("navigate@example.org", keys);
        tag(keys, false);
        // The fix arrives after the tag is lost but before the app has stored the place, so the
        // stored place is the fix's.
        run(10500);
        fix(); // the fix the app waits for to store where the tag was lost
        run(1500);
        home = follow(launch()); // the user opens the app again
        ListView list = home.findViewById(R.id.list_view);
        View row = row(list, "Keys");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity last = startNext();
        assertNotNull(((ImageView) last.findViewById(R.id.navigate)).getDrawable());
        last.findViewById(R.id.navigate).performClick();
        Intent maps = shadowOf(app()).getNextStartedActivity();
        // The navigation intent targets the maps package and asks for a route to the fix's
        // coordinates.
        assertEquals("com.google.android.apps.maps google.navigation:q=52.52,13.405", maps.getPackage() + " "
                + maps.getDataString());
    }

    // ---- the phone and the tag ----

    private static void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(52.52);
        l.setLongitude(13.405);
        // Accuracy of 20 m and the current time make the fix recent and exact.
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The phone's Wi-Fi and mobile data go down or come back, and the system says so. */
    private static void network(boolean on) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi is connected or disconnected as requested; mobile data stays disconnected in both
        // cases, and with on false no network is active.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        cm.setActiveNetworkInfo(on ? wifi : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone restarts: process, alarms and links are gone; then the system sends BOOT_COMPLETED. */
    private void reboot() throws Exception {
        // newProcess() comes first so that the app's state is rebuilt; then every scheduled alarm
        // is cancelled as a real reboot would do.
        newProcess();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        // Old links belong to the ended process; clearing them lets a test tell the new link from
        // the old one.
        links.clear();
        // The app restarts its service and restores sleep mode from this broadcast.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(100);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Switches the played tag on or off: on, it answers connections; off, its link drops. */
    private void tag(String mac, boolean on) {
        if (!on) {
            present.remove(mac);
            BluetoothGatt gatt = links.remove(mac);
            // A tag that was never linked, or whose link was already dropped, is only removed from
            // present.
            if (gatt != null) {
                ShadowBluetoothGatt g = shadowOf(gatt);
                android.bluetooth.BluetoothGattCallback cb = g.getGattCallback();
                // The callback is detached while the shadow drops its link, so the app receives a
                // single state change: the one sent by hand just below with status 8.
                g.setGattCallback(null);
                g.notifyDisconnection(mac); // the stack's link is gone
                g.setGattCallback(cb);
                cb.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            }
            return;
        }
        present.add(mac);
        // The interceptor runs on every connectGatt to this address, also after a reboot, and
        // builds the service anew each time.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            BluetoothGattService battery = new BluetoothGattService(
                    UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), 0);
            BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(
                    UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 1);
            level.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 17));
            // One byte, 87, is the battery value the tests read back from battery_strength.
            level.setValue(new byte[] {87});
            battery.addCharacteristic(level);
            g.addDiscoverableService(battery);
            g.allowCharacteristicNotification(level);
            // -95 for a tag in "weak" mode, -60 for all others.
            g.setRssi("weak".equals(modes.get(mac)) ? -95 : -60);
            if ("error".equals(modes.get(mac))) {
                // Posted to the main looper, so the callback reaches the app after connectGatt has
                // returned.
                new Handler(Looper.getMainLooper()).post(() ->
                        g.getGattCallback().onConnectionStateChange(gatt, 257, BluetoothProfile.STATE_DISCONNECTED));
            } else if (present.contains(mac)) {
                links.put(mac, gatt);
                new Handler(Looper.getMainLooper()).post(() -> g.notifyConnection(mac));
            }
        });
    }

    // ---- the user's part ----

    /** An account with these tags on the server, logged in; Home once the service connected them. */
    private Activity home(String mail, String... macs) throws Exception {
        server.createAccount(mail, PW, "Ann", "Test");
        // Only two names, so at most two addresses may be passed; a third would throw
        // ArrayIndexOutOfBoundsException.
        String[] names = {"Keys", "Bag"};
        for (int i = 0; i < macs.length; i++) {
            serverTag(mail, names[i], macs[i]);
            tag(macs[i], true);
        }
        Activity home = logIn(follow(launch()), mail, PW);
        // Tags without a mode must reach "111"; for a tag with a mode any stored state ends the
        // wait.
        for (String mac : macs) until(() -> modes.containsKey(mac) ? state(mac) != null : "111".equals(state(mac)));
        return home;
    }

    /** Turns on the tag's in- and out-of-range alarms with a tone that overrides silent mode. */
    private void alerts(Activity home, String name) throws Exception {
        ListView list = home.findViewById(R.id.list_view);
        row(list, name).showContextMenu();
        run(50);
        // The context menu is an AlertDialog; its first item opens the tag's edit screen.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity edit = startNext();
        ((CompoundButton) edit.findViewById(R.id.enter_in_range_chkbox)).setChecked(true);
        ((CompoundButton) edit.findViewById(R.id.enter_offline_range_chkbox)).setChecked(true);
        ((CompoundButton) edit.findViewById(R.id.priority_mode_chk)).setChecked(true);
        edit.findViewById(R.id.select_ringtone).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Answers the ringtone picker with TONE, as the user would pick it.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
        edit.findViewById(R.id.edit_save_btn).performClick();
        // Leaves time for the save and the return to Home.
        run(3000);
    }

    /** Opens the drawer row at this position. */
    private static void drawer(Activity activity, int position) throws Exception {
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        // Rows are taken from the laid-out children, so position must be a row that is visible.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        run(100);
    }

    private static View row(View list, String text) {
        ListView l = (ListView) list;
        for (int i = 0; i < l.getChildCount(); i++) {
            // Only laid-out rows are searched; a row scrolled out of view ends in the
            // AssertionError.
            if (find(l.getChildAt(i), text) != null) return l.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    // ---- what came back ----

    private static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertTrue("no notification", !all.isEmpty());
        // The last posted notification; the assertion fails on an empty list.
        return all.get(all.size() - 1);
    }

    /** The texts of the notifications shown now, sorted. */
    private static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // Sorted so that the order of posting does not matter: the two zone texts always compare
        // as one list.
        Collections.sort(texts);
        return texts;
    }

    private static String user(String mail, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("gigatag.db").getPath(), null, 0);
        // Returns the first matching row's value as a string, or null when the account has no row;
        // the cursor closes first, then the database in finally.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM table_user WHERE new_id=?", new String[] {mail})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static String state(String mac) {
        return column(mac, "conn_state");
    }

    private static String column(String mac, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("gigatag.db").getPath(), null, 0);
        // Same as user() for the tags table, keyed by hardware address.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM tags WHERE hw_address=?", new String[] {mac})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    // ---- the server side ----

    private static JsonObject http(String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection c = request(method, path, cookie, body);
        int code = c.getResponseCode();
        JsonObject o = new JsonObject();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // A missing stream gives an empty body; only a body that begins with "{" is parsed,
            // else the object stays empty.
            String s = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (s.startsWith("{")) o = new JsonParser().parse(s).getAsJsonObject();
        }
        // The status is added to every result, so callers can check codes such as 201 even when
        // the body is empty.
        o.addProperty("_status", code);
        return o;
    }

    /** An identity session for the account. */
    private static String reef(String mail) throws Exception {
        // Logs in on the identity service and returns its reefssid value.
        return http("POST", "/identity/api/v1/user/login", null, "email=" + mail + "&password=" + PW)
                .get("reefssid").getAsString();
    }

    /** A backend session for the account, as the app's cloud login gets one. */
    private static String session(String mail) throws Exception {
        // Each call logs in anew and exchanges the identity cookie for a backend token, sent as
        // the GSESS cookie.
        return "GSESS=" + http("GET", "/v1/begin", "reefssid=" + reef(mail), null).get("token").getAsString();
    }

    /** The account's events on the backend, as JSON text. */
    private static String events(String mail) throws Exception {
        return http("GET", "/v1/events", session(mail), null).toString();
    }

    private static void serverTag(String mail, String name, String mac) throws Exception {
        JsonObject r = http("POST", "/v1/gtags", session(mail),
                "{\"friendlyName\":\"" + name + "\",\"gtagDefinition\":{\"type\":\"gtag\",\"bdAddr\":\"" + mac
                        + "\",\"variant\":\"GTag\"}}");
        // The backend answers 201 for a created tag; since each address may be stored only once, a
        // reused address would fail here.
        assertEquals(201, r.get("_status").getAsInt());
    }
}
