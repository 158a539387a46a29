/*
 * Runs the app's single-tag jobs end to end under Robolectric, from adding a tag by scan to
 * deleting it or seeing it marked lost. Tests set up the cloud with api, cloudTag and share, each
 * of which logs the user in over HTTP, then launch and log in through the app and drive it with
 * screen helpers. The tag is played by connect and link, which answer the app's GATT connection
 * through Robolectric's shadows; places come from gpsFix and the network from online. Each test
 * instance takes three fresh addresses from the static counter, since the server lasts for the
 * whole class and accepts an address only once.
 */
package com.bririvel.gigatag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.DetailViewActivity;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.activities.LastKnownLocationActivity;
import com.bririvel.gigatag.utils.ImageUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag jobs from the app's start: a registered user logs in on the
 * login screen; tags are played by Robolectric's Bluetooth shadows, places by its LocationManager,
 * and the cloud is the local server (tags of the user or of others are set up through its HTTP API).
 */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest extends AppHost {

    /**
     * Password shared by every account and every login here.
     */
    private static final String PW = "Abcdef12";
    /**
     * The active network saved when online(false) takes it away and restored by online(true), so
     * it must be taken away before it can be given back.
     */
    private static NetworkInfo network;
    /** The server lives as long as the class, and a tag's address can be registered once: new ones a test. */
    private static int tags;
    /**
     * Each test instance computes three new addresses when it is created, e.g. counter values 4, 5
     * and 6 give ...:00:04, ...:00:05 and ...:00:06.
     */
    private final String mac = address(), mac2 = address(), mac3 = address();

    @Before
    public void device() {
        // BLE support, both location permissions, an enabled adapter and GPS are set before each
        // test so the app's scan and location paths run.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        adapterShadow().setEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric plays no sound files unless told what they hold: each lasts a second here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // ---- scan for and add a new tag ----

    @Test
    public void scanNameSetAlertsAndAddTag() throws Exception {
        Activity home = home("add@example.org");
        home.findViewById(R.id.add_first_tag).performClick();
        // The scan returns the naming screen, whose field starts from the advertised name.
        Activity name = scan(startNext(), "G-tag", mac, -50);
        EditText field = name.findViewById(R.id.friendly_name_text);
        assertEquals("G-tag", field.getText().toString());
        field.setText("Keys");
        name.findViewById(R.id.step2_done_btn).performClick();
        Activity alerts = startNext();
        tap(alerts, s(R.string.tag_edit_in_range));
        tap(alerts, s(R.string.done));
        // Done saves the tag and raises a Yes/No dialog; No declines sharing and goes back to
        // Home.
        until(() -> dialogView(R.id.btn_no) != null);
        assertEquals(s(R.string.tag_added_msg), dialogText());
        dialogView(R.id.btn_no).performClick();
        home = follow(alerts);
        // Once the app opens GATT to the tag, connect answers at -50 with battery 90, so Home
        // shows the tag in range.
        connect(mac, -50, 90);
        assertEquals("[" + s(R.string.my_gigatags_menu) + ", Keys | " + s(R.string.label_tag_list_desc_tag_in_range) + "]",
                rows(home).toString());
        // The cloud copy keeps the chosen name, the scanned address and alert flags ending at
        // enterActive true and leaveActive false.
        JsonObject tag = cloudTags("add@example.org").get(0).getAsJsonObject();
        assertEquals("Keys", tag.get("friendlyName").getAsString());
        assertEquals(mac, tag.getAsJsonObject("gtagDefinition").get("bdAddr").getAsString());
        assertTrue(tag.get("enterActive").getAsBoolean());
        assertFalse(tag.get("leaveActive").getAsBoolean());
    }

    @Test
    public void scanAndNameRules() throws Exception {
        String me = "rules@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        // Wallet is already registered to this account with mac2, which gives both the
        // duplicate-address and the duplicate-name case.
        cloudTag(me, "Wallet", mac2);
        Activity home = logIn(follow(launch()), me, PW);
        shadowOf(home).clickMenuItem(R.id.action_add_new_tag_menu);
        Activity scan = startNext();
        // With no device reported, scan stays on the same screen, which shows the no-device
        // dialog.
        assertEquals(scan, scan(scan, null, null, 0));
        okDialog(R.string.no_device_found);
        scan(scan, "G-tag", mac2, -50);
        okDialog(R.string.device_already_added);
        // -80 counts as out of range, while -50 below is accepted.
        scan(scan, "G-tag", mac3, -80);
        okDialog(R.string.device_not_in_range);
        Activity name = scan(scan, "G-tag", mac3, -50);
        EditText field = name.findViewById(R.id.friendly_name_text);
        // An empty name disables Done.
        field.setText("");
        assertFalse(name.findViewById(R.id.step2_done_btn).isEnabled());
        // A name equal to an existing tag's is refused and no screen starts.
        field.setText("Wallet");
        name.findViewById(R.id.step2_done_btn).performClick();
        okDialog(R.string.tag_name_already_exists);
        assertNull(startNext());
    }

    @Test
    public void tagRegisteredToAnotherAccountIsRefusedByTheCloud() throws Exception {
        server.createAccount("owner@example.org", PW, "Bob", "Owner");
        // The address is registered to another account first, so the app's add reaches the cloud
        // and is refused.
        cloudTag("owner@example.org", "Bike", mac);
        Activity home = home("refused@example.org");
        home.findViewById(R.id.add_first_tag).performClick();
        Activity name = scan(startNext(), "G-tag", mac, -50);
        name.findViewById(R.id.step2_done_btn).performClick();
        Activity alerts = startNext();
        tap(alerts, s(R.string.done));
        until(() -> dialogView(R.id.btn_ok) != null);
        assertTrue(dialogText(), dialogText().startsWith(s(R.string.add_single_tag_conflict)));
        // The conflict message names the device as name [address].
        assertTrue(dialogText(), dialogText().contains("G-tag [" + mac + "]"));
        dialogView(R.id.btn_ok).performClick();
        home = follow(alerts);
        // With no tag added, Home keeps its empty first-tag layout and the cloud holds no tag for
        // the user.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_add_first_tag_layout).getVisibility());
        assertEquals(0, cloudTags("refused@example.org").size());
    }

    // ---- the Home list with each tag's live status ----

    @Test
    public void homeListShowsEachTagsLiveStatusInSections() throws Exception {
        String me = "list@example.org", friend = "friend@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        server.createAccount(friend, PW, "Bob", "Friend");
        cloudTag(me, "Keys", mac);
        cloudTag(me, "Bag", mac2);
        // The friend's Bike is shared and joined, so it shows under the shared-tags section.
        share(friend, cloudTag(friend, "Bike", mac3), me, true);
        Activity home = logIn(follow(launch()), me, PW);
        // Only Keys is connected, so Bag and Bike read out of range.
        connect(mac, -50, 90);
        String out = s(R.string.tag_out_of_range_sub_desc);
        assertEquals("[" + s(R.string.my_gigatags_menu) + ", Bag | " + out + ", Keys | "
                + s(R.string.label_tag_list_desc_tag_in_range) + ", " + s(R.string.section_header_shared_tags)
                + ", Bike | " + out + "]", rows(home).toString());
        ImageView battery = row(home, "Keys").findViewById(R.id.tag_battery_strength);
        // A reported battery level of 90 shows the battery_1 drawable.
        assertEquals(R.drawable.battery_1, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    // ---- keep tags in sync with the cloud ----

    @Test
    public void pullToRefreshReconcilesTagsAndCirclesWithTheCloud() throws Exception {
        String me = "sync@example.org", friend = "lender@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        server.createAccount(friend, PW, "Bob", "Lender");
        long keys = cloudTag(me, "Keys", mac);
        long bike = cloudTag(friend, "Bike", mac3);
        Activity home = logIn(follow(launch()), me, PW);
        assertTrue(rows(home).toString().contains("Keys"));
        // After the first sync the cloud changes behind the app: Bag is added, Keys deleted, and
        // Bike shared but not joined.
        cloudTag(me, "Bag", mac2);
        api(me, "DELETE", "/v1/gtags/" + keys, null);
        share(friend, bike, me, false);
        pull(home);
        // The invitation row carries the owner's first name Bob, so waiting for it means the
        // refresh has landed.
        until(() -> rows(home).toString().contains("Bob"));
        // Invitations come first, then own tags, and Keys is gone.
        assertEquals("[" + s(R.string.section_header_invitations) + ", Bike | Bob | " + s(R.string.accept) + " | "
                + s(R.string.decline) + ", " + s(R.string.my_gigatags_menu) + ", Bag | "
                + s(R.string.tag_out_of_range_sub_desc) + "]", rows(home).toString());
    }

    @Test
    public void changesMadeOfflineAreKeptUnsyncedAndUploadedLater() throws Exception {
        String me = "offline@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        Activity home = logIn(follow(launch()), me, PW);
        // From here the app has no active network.
        online(false);
        shadowOf(home).clickMenuItem(R.id.action_add_new_tag_menu);
        Activity name = scan(startNext(), "G-tag", mac2, -50);
        ((EditText) name.findViewById(R.id.friendly_name_text)).setText("Bag");
        name.findViewById(R.id.step2_done_btn).performClick();
        Activity alerts = startNext();
        tap(alerts, s(R.string.done));
        // Adding offline keeps the tag locally and reports the network error in a toast.
        assertEquals(s(R.string.share_tag_network_error), ShadowToast.getTextOfLatestToast());
        home = follow(alerts);
        Activity edit = rowMenu(home, "Keys", 0);
        ((EditText) edit.findViewById(R.id.edit_friendly_name)).setText("House keys");
        edit.findViewById(R.id.edit_save_btn).performClick();
        assertTrue(edit.isFinishing());
        // A fresh launch shows both changes with the sync icon, while the cloud still holds only
        // the old name.
        Activity back = follow(launch());
        assertEquals("[Bag, House keys]", unsynced(back).toString());
        assertEquals("[Keys]", names(cloudTags(me)).toString());
        online(true);
        pull(back);
        // Pulling while online uploads the pending changes; the wait ends when no row shows the
        // sync icon and the list holds its header and two tags.
        until(() -> unsynced(back).isEmpty() && rows(back).size() == 3);
        assertEquals("[" + s(R.string.my_gigatags_menu) + ", Bag | " + s(R.string.tag_out_of_range_sub_desc)
                + ", House keys | " + s(R.string.tag_out_of_range_sub_desc) + "]", rows(back).toString());
        // The cloud lists the renamed tag first and the uploaded Bag after it.
        assertEquals("[House keys, Bag]", names(cloudTags(me)).toString());
    }

    // ---- locate a nearby tag ----

    @Test
    public void locateNearbyTagShowsProximityAndPlaysTheSonar() throws Exception {
        String me = "locate@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the last one can be checked as the
        // sonar.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity home = logIn(follow(launch()), me, PW);
        BluetoothGatt tag = connect(mac, -50, 90);
        // With the phone's fix the app reports the connection; the cloud state then opens Locate.
        run(14000);
        // A fix at 20 m accuracy lets the app report the connection, after which the cloud records
        // conx_est.
        gpsFix(52.52, 13.40, 20);
        until(() -> cloudTags(me).toString().contains("conx_est"));
        pull(home);
        // Home's item has to carry the cloud state before the tap opens Locate.
        until(() -> "conx_est".equals(item(home, "Keys").getMostRecentState()));
        tapRow(home, "Keys");
        Activity locate = startNext();
        run(2000);
        // At -50 the screen reads immediate with 76 as its sub text.
        assertEquals(s(R.string.tag_immediate_desc) + " 76", proximity(locate));
        ToggleButton play = locate.findViewById(R.id.play_pause_tone);
        play.performClick();
        MediaPlayer sonar = players.get(players.size() - 1);
        assertTrue(sonar.isPlaying());
        assertTrue(sonar.isLooping());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Playing sets the music volume to 80% of its maximum by integer division, e.g. a maximum
        // of 15 gives 12.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A weaker -75 read after 4.5 s shows near with 38, and the sonar stops looping.
        shadowOf(tag).setRssi(-75);
        run(4500);
        assertEquals(s(R.string.tag_near_desc) + " 38", proximity(locate));
        assertFalse(sonar.isLooping());
        // Losing the link shows out of range with 0 after 11 s, unchecks play and stops the sonar.
        link(tag, BluetoothProfile.STATE_DISCONNECTED);
        run(11000);
        assertEquals(s(R.string.tag_out_of_range_desc) + " 0", proximity(locate));
        assertFalse(play.isChecked());
        assertFalse(sonar.isPlaying());
    }

    private static String proximity(Activity locate) {
        // Joins the heading and the sub text with one space, e.g. the immediate text followed by
        // 76.
        return ((TextView) locate.findViewById(R.id.locate_description)).getText() + " "
                + ((TextView) locate.findViewById(R.id.locate_sub_desc)).getText();
    }

    // ---- a tag's last known location ----

    @Test
    public void lastKnownLocationOfAnOutOfRangeTagOnTheMaps() throws Exception {
        String me = "where@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        logIn(follow(launch()), me, PW);
        // Connecting and then dropping the link leaves the tag out of range.
        link(connect(mac, -50, 90), BluetoothProfile.STATE_DISCONNECTED);
        // The phone reconnects once; when that times out it takes a fix and stores it for the tag.
        run(10500);
        // The fix at 40 m accuracy becomes the tag's last known place.
        gpsFix(52.52, 13.40, 40);
        run(500);
        // A fresh launch reads the stored place; row 0 is the section header, so the tag is row 1.
        Activity home = follow(launch());
        assertTrue(rows(home).toString(), rows(home).get(1).startsWith("Keys | " + s(R.string.last_seen) + " "));
        LatLng place = new LatLng(52.52, 13.40);
        assertEquals(place, map(home).getCameraPosition().target);
        tapRow(home, "Keys");
        Activity last = startNext();
        assertTrue(last instanceof LastKnownLocationActivity);
        assertEquals("Keys", ((TextView) last.findViewById(R.id.locate_header)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.last_seen_text)).getText().toString().startsWith(s(R.string.last_seen)));
        assertEquals(place, map(last).getCameraPosition().target);
        // One marker and one circle are drawn, both at the fix.
        assertEquals(List.of(place), drawn(map(last), "markers", "position"));
        assertEquals(List.of(place), drawn(map(last), "circles", "center"));
        // Nothing in the app starts the detail screen; started as goToDetailPage would start it.
        Activity detail = start(new Intent(app(), DetailViewActivity.class).putExtra("tag", item(home, "Keys")));
        assertEquals("Keys", ((TextView) detail.findViewById(R.id.txt_tag_name)).getText().toString());
        assertEquals(s(R.string.tag_out_of_range_sub_desc), ((TextView) detail.findViewById(R.id.txt_tag_status)).getText().toString());
    }

    // ---- rename a tag ----

    @Test
    public void renameTagWithItsRules() throws Exception {
        String me = "rename@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        cloudTag(me, "Bag", mac2);
        Activity home = logIn(follow(launch()), me, PW);
        Activity edit = rowMenu(home, "Keys", 0);
        EditText field = edit.findViewById(R.id.edit_friendly_name);
        // An own tag has an editable name.
        assertTrue(field.isEnabled());
        // A blank name is refused as empty, and a name matching another tag as already taken.
        field.setText(" ");
        edit.findViewById(R.id.edit_save_btn).performClick();
        okDialog(R.string.empty_tag_name);
        field.setText("Bag");
        edit.findViewById(R.id.edit_save_btn).performClick();
        okDialog(R.string.tag_name_already_exists);
        field.setText("House keys");
        edit.findViewById(R.id.edit_save_btn).performClick();
        // The wait ends when the screen finishes, after which the cloud holds the new name in the
        // old one's place.
        until(edit::isFinishing);
        assertEquals("[House keys, Bag]", names(cloudTags(me)).toString());
        String out = s(R.string.tag_out_of_range_sub_desc);
        assertEquals("[" + s(R.string.my_gigatags_menu) + ", Bag | " + out + ", House keys | " + out + "]",
                rows(follow(launch())).toString());
    }

    // ---- a tag's alert settings ----

    @Test
    public void setAlertSettings() throws Exception {
        String me = "alerts@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        Activity home = logIn(follow(launch()), me, PW);
        Activity edit = rowMenu(home, "Keys", 0);
        // Each tap toggles the control with that text: out of range, vibrate and override sound.
        tap(edit, s(R.string.tag_edit_out_of_range));
        tap(edit, s(R.string.vibrate));
        tap(edit, s(R.string.override_sound_text));
        ((SeekBar) edit.findViewById(R.id.volume_level_seekbar)).setProgress(12);
        edit.findViewById(R.id.select_ringtone).performClick();
        // request takes the ringtone picker intent off the queue so it can be answered.
        ShadowActivity.IntentForResult picker = request(edit);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        // The chosen tone's title replaces the default text and must survive saving and a
        // relaunch.
        String tone = ((TextView) edit.findViewById(R.id.selected_ringtone_title)).getText().toString();
        assertNotEquals(s(R.string.default_str), tone);
        edit.findViewById(R.id.edit_save_btn).performClick();
        assertTrue(edit.isFinishing());
        // Reopening from a fresh launch shows the saved settings: in-range off, and out-of-range,
        // vibrate and priority on.
        edit = rowMenu(follow(launch()), "Keys", 0);
        assertFalse(((Switch) edit.findViewById(R.id.enter_in_range_chkbox)).isChecked());
        assertTrue(((Switch) edit.findViewById(R.id.enter_offline_range_chkbox)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.vibrate_chk)).isChecked());
        assertTrue(((Switch) edit.findViewById(R.id.priority_mode_chk)).isChecked());
        assertEquals(12, ((SeekBar) edit.findViewById(R.id.volume_level_seekbar)).getProgress());
        assertEquals(tone, ((TextView) edit.findViewById(R.id.selected_ringtone_title)).getText().toString());
    }

    // ---- set or remove a tag's photo ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setAndRemoveTagPhoto() throws Exception {
        String me = "photo@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        // A gallery that answers ACTION_PICK for images is registered so the app's chooser has a
        // target.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        Activity home = logIn(follow(launch()), me, PW);
        Activity edit = rowMenu(home, "Keys", 0);
        edit.findViewById(R.id.tag_icon).performClick();
        ShadowActivity.IntentForResult chooser = request(edit);
        // The chooser's result carries the picked image's URI, after which the app asks for a
        // crop.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = request(edit);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop returns a 256x256 bitmap in the data extra.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.edit_save_btn).performClick();
        assertTrue(edit.isFinishing());
        home = follow(launch());
        // The row's view tag tells a custom image from the default one.
        assertEquals(ImageUtil.IMAGE_TAG_CUSTOM, row(home, "Keys").findViewById(R.id.beacon_availability).getTag());
        edit = rowMenu(home, "Keys", 0);
        edit.findViewById(R.id.tag_icon).performClick();
        chooser = request(edit);
        // The chooser's EXTRA_INTENT is started directly, and its result code, with no data, goes
        // back to the edit screen, after which the row shows the default image again.
        Activity remove = start(chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        shadowOf(edit).receiveResult(chooser.intent, shadowOf(remove).getResultCode(), null);
        edit.findViewById(R.id.edit_save_btn).performClick();
        assertEquals(ImageUtil.IMAGE_TAG_DEFAULT, row(follow(launch()), "Keys").findViewById(R.id.beacon_availability).getTag());
    }

    // ---- delete a tag, or leave a shared one ----

    @Test
    public void deleteOwnTagNeedsTheNetwork() throws Exception {
        String me = "delete@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        cloudTag(me, "Keys", mac);
        Activity home = logIn(follow(launch()), me, PW);
        // Delete is refused offline with the network error, and the cloud keeps the tag.
        online(false);
        rowMenu(home, "Keys", 1);
        dialogView(R.id.btn_yes).performClick();
        okDialog(R.string.share_tag_network_error);
        assertEquals(1, cloudTags(me).size());
        online(true);
        // Online, confirming Yes deletes the tag and Home falls back to its empty layout.
        rowMenu(home, "Keys", 1);
        dialogView(R.id.btn_yes).performClick();
        until(() -> home.findViewById(R.id.home_add_first_tag_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, cloudTags(me).size());
    }

    @Test
    public void sharedTagIsNotRenamableAndDeletingItLeavesTheShare() throws Exception {
        String me = "member@example.org", owner = "lender2@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        server.createAccount(owner, PW, "Bob", "Lender");
        share(owner, cloudTag(owner, "Bike", mac3), me, true);
        Activity home = logIn(follow(launch()), me, PW);
        Activity edit = rowMenu(home, "Bike", 0);
        // A tag shared with the user has a disabled name field.
        assertFalse(edit.findViewById(R.id.edit_friendly_name).isEnabled());
        // The options menu Delete, confirmed with Yes, leaves the circle instead of deleting the
        // tag.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        run(100);
        dialogView(R.id.btn_yes).performClick();
        home = follow(edit);
        assertTrue(home instanceof HomeActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_add_first_tag_layout).getVisibility());
        assertEquals(0, cloudTags(me).size());
        // The owner keeps Bike, and its circle is left with no members.
        assertEquals("[Bike]", names(cloudTags(owner)).toString());
        assertEquals("[]", json(api(owner, "GET", "/v1/circles", null)).getAsJsonArray("content").get(0)
                .getAsJsonObject().get("members").toString());
    }

    // ---- lost / found ----

    @Test
    public void tagMarkedLostInTheCloudShowsAsLost() throws Exception {
        String me = "lost@example.org";
        server.createAccount(me, PW, "Ann", "Test");
        long keys = cloudTag(me, "Keys", mac);
        Activity home = logIn(follow(launch()), me, PW);
        // The Edit screen's "mark as lost" button, the code's only way to it, is kept hidden.
        Activity edit = rowMenu(home, "Keys", 0);
        assertEquals(View.GONE, edit.findViewById(R.id.mark_as_lost_btn).getVisibility());
        // The lost flag is set through the API, then cleared, and each refresh shows the matching
        // status text.
        api(me, "PUT", "/v1/gtags/" + keys, "{\"lost\":true}");
        pull(home);
        until(() -> rows(home).toString().equals("[" + s(R.string.my_gigatags_menu) + ", Keys | "
                + s(R.string.tag_is_lost) + "]"));
        api(me, "PUT", "/v1/gtags/" + keys, "{\"lost\":false}");
        pull(home);
        until(() -> rows(home).toString().equals("[" + s(R.string.my_gigatags_menu) + ", Keys | "
                + s(R.string.tag_out_of_range_sub_desc) + "]"));
    }

    private static String address() {
        // Advances the static counter and splits it into two hex bytes, e.g. 300 gives 01:2C;
        // values up to 65535 keep two digits each.
        tags++;
        return String.format("7C:2F:80:00:%02X:%02X", tags / 256, tags % 256);
    }

    private static Activity home(String email) throws Exception {
        server.createAccount(email, PW, "Ann", "Test");
        return logIn(follow(launch()), email, PW);
    }

    /** Taps Scan and plays one advertising tag (none if mac is null); returns the screen reached. */
    private static Activity scan(Activity scan, String name, String mac, int rssi) throws Exception {
        // Step 1's done button starts scanning; the wait ends once the app has registered its LE
        // scan callback.
        scan.findViewById(R.id.add_step1_done_btn).performClick();
        until(() -> !adapterShadow().getLeScanCallbacks().isEmpty());
        if (mac != null) {
            BluetoothDevice device = adapter().getRemoteDevice(mac);
            shadowOf(device).setName(name);
            adapterShadow().getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
        }
        // 13.5 s lets the scan finish and its result take effect.
        run(13500);
        Activity next = startNext();
        // When no new screen starts, as after a dialog, the scan screen is returned so callers can
        // scan again.
        return next == null ? scan : next;
    }

    // ---- helpers: the tag (Bluetooth), the place, the network ----

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static ShadowBluetoothAdapter adapterShadow() {
        return shadowOf(adapter());
    }

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Waits for the app's GATT connection to the tag and lets the tag answer it, with its battery
     * service. The stack's callbacks are given straight to the app's callback.
     */
    private static BluetoothGatt connect(String mac, int rssi, int battery) throws Exception {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        // Polls up to 120 times every 500 ms, about a minute, for the app's latest unclosed GATT
        // to the device, stopping as soon as one exists.
        for (int i = 0; i < 120 && openGatt(device) == null; i++) run(500);
        BluetoothGatt gatt = openGatt(device);
        // The service holds a readable, notifiable level characteristic with a writable
        // descriptor, so the app can discover it, read the level and turn notifications on.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(
                UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        level.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        // The level is one unsigned byte at offset 0, e.g. 90.
        level.setValue(battery, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        service.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(level);
        shadowOf(gatt).setRssi(rssi);
        // The connection is reported last, so discovery finds the service and the RSSI already in
        // place.
        link(gatt, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** The stack reports the link to the tag as connected or lost. */
    private static void link(BluetoothGatt gatt, int state) throws Exception {
        // Calls the app's own callback directly with a success status, then runs 100 ms so the
        // app's reaction follows.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, state);
        run(100);
    }

    private static BluetoothGatt openGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Only the latest GATT counts; a closed one means the app has not opened a new connection
        // yet.
        BluetoothGatt last = gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
        return last == null || shadowOf(last).isClosed() ? null : last;
    }

    private static void gpsFix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // Both wall time and elapsed time are set to now, so the fix carries current times.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the current network, so online(true) can restore the same one.
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    // ---- helpers: the screen ----

    /** The Home list as drawn: each row's visible texts. */
    private static List<String> rows(Activity home) {
        ListView list = home.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // Each item's view is made anew with no convert view, so rows off screen are included;
        // each row reads as its texts joined by " | ", e.g. Keys | followed by the status.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", shown(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Clicks the visible view showing this text. */
    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view " + text);
        v.performClick();
    }

    /** Long-presses the tag's row and picks an item of its context menu (0 edit, 1 delete). */
    private static Activity rowMenu(Activity home, String tagName, int item) throws Exception {
        ListView list = home.findViewById(R.id.list_view);
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one, e.g. position 3 with 1 first visible is child 2.
        list.showContextMenuForChild(list.getChildAt(position(home, tagName) - list.getFirstVisiblePosition()));
        // clickOnItem picks the menu entry by its index in the latest dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        run(100);
        return startNext();
    }

    private static void tapRow(Activity home, String tagName) {
        ListView list = home.findViewById(R.id.list_view);
        int pos = position(home, tagName);
        // The same offset finds the child, and the position doubles as the id.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
    }

    private static BleTag item(Activity home, String tagName) {
        return (BleTag) ((ListView) home.findViewById(R.id.list_view)).getAdapter().getItem(position(home, tagName));
    }

    private static View row(Activity home, String tagName) {
        ListView list = home.findViewById(R.id.list_view);
        return list.getAdapter().getView(position(home, tagName), null, list);
    }

    private static int position(Activity home, String tagName) {
        ListView list = home.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first item whose friendly name equals the given one wins; when none does, the
            // error lists the current rows.
            if (tagName.equals(((BleTag) list.getAdapter().getItem(i)).getFriendlyName())) return i;
        }
        throw new AssertionError("no row " + tagName + " in " + rows(home));
    }

    /** The tags whose rows show the sync icon. */
    private static List<String> unsynced(Activity home) {
        List<String> names = new ArrayList<>();
        ListView list = home.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a sync layout are skipped by the null check.
            View sync = list.getAdapter().getView(i, null, list).findViewById(R.id.sync_linearlayout);
            if (sync != null && sync.getVisibility() == View.VISIBLE) {
                names.add(((BleTag) list.getAdapter().getItem(i)).getFriendlyName());
            }
        }
        return names;
    }

    /** Pulls the list down from its top, as a finger does. */
    private static void pull(Activity home) throws Exception {
        ListView list = home.findViewById(R.id.list_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 150 after 300 ms and up at 600 ms make a 140-pixel downward
        // drag from the top of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 150, 0));
        run(100);
    }

    private static GoogleMap map(Activity a) {
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The places of the markers or circles on the stand-in map, which keeps them to itself. */
    private static List<Object> drawn(GoogleMap map, String shapes, String place) throws Exception {
        List<Object> places = new ArrayList<>();
        // Reads the map's private list of shapes by name, then each shape's options field and its
        // position or center.
        for (Object shape : (List<?>) field(map, shapes)) {
            places.add(field(field(shape, "options"), place));
        }
        return places;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and
        // setAccessible opens private fields.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void okDialog(int text) throws Exception {
        // The first run lets the dialog be posted; the second lets the OK click take effect.
        run(100);
        assertEquals(app().getString(text), dialogText());
        dialogView(R.id.btn_ok).performClick();
        run(100);
    }

    private static String s(int id) {
        return app().getString(id);
    }

    /** The request the activity sent to another app (picker, chooser, crop), taken off the system's queue. */
    private static ShadowActivity.IntentForResult request(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The same request is also queued on the application; removing it there, when filterEquals
        // matches, keeps the next started screen from being this request.
        Intent queued = shadowOf(app()).peekNextStartedActivity();
        if (queued != null && queued.filterEquals(r.intent)) shadowOf(app()).getNextStartedActivity();
        return r;
    }

    private static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless a dialog is showing, so waits on it end only when a dialog is up.
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    // ---- helpers: the cloud, through the backend's HTTP API ----

    private static List<String> names(JsonArray tags) {
        List<String> names = new ArrayList<>();
        for (JsonElement t : tags) names.add(t.getAsJsonObject().get("friendlyName").getAsString());
        return names;
    }

    private static JsonArray cloudTags(String email) throws Exception {
        return json(api(email, "GET", "/v1/gtags", null)).getAsJsonArray("content");
    }

    /** The owner invites the member to the tag's circle; the member accepts if join. */
    private static void share(String owner, long tagId, String member, boolean join) throws Exception {
        // Uses the tag's first circle.
        String circle = json(api(owner, "GET", "/v1/gtags/" + tagId, null)).getAsJsonArray("circles").get(0).getAsString();
        api(owner, "POST", "/v1/circles/" + circle, "{\"invitationMail\":\"" + member + "\"}");
        if (join) api(member, "POST", "/v1/circles/" + circle, "{\"join\":true}");
    }

    /** Registers a tag to the user in the cloud; returns its id. */
    private static long cloudTag(String email, String name, String mac) throws Exception {
        String location = api(email, "POST", "/v1/gtags", "{\"friendlyName\":\"" + name
                + "\",\"gtagDefinition\":{\"type\":\"gtag\",\"bdAddr\":\"" + mac + "\"}}");
        // The id is the Location's last segment, e.g. .../v1/gtags/42 gives 42.
        return Long.parseLong(location.substring(location.lastIndexOf('/') + 1));
    }

    /** One call as the user (after a login of its own); returns the body, or the Location of a create. */
    private static String api(String email, String method, String path, String json) throws Exception {
        // Each call logs in afresh: the login's reefssid is traded at /v1/begin for a token that
        // is sent as the GSESS cookie.
        String ssid = json(call("POST", "/identity/api/v1/user/login", null, "email="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + PW)).get("reefssid").getAsString();
        String token = json(call("GET", "/v1/begin", "reefssid=" + ssid, null)).get("token").getAsString();
        return call(method, path, "GSESS=" + token, json);
    }


}
