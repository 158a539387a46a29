/*
 * Drives the app's screens under Robolectric through the tag-group and sharing jobs and checks the
 * results against the local server. Each test first prepares the cloud through account and tag,
 * which log a second client in over HTTP and register a connected tag. It then reaches Home
 * through home, which launches the app and logs in. Screen helpers such as drawer, newGroup,
 * openGroup and shareList chain taps with startNext to move from screen to screen, while tick,
 * longPress, clickText and clickDialog act on rows, menus and dialogs. The static mac counter is
 * shared by every tag the class creates, so each tag gets its own address.
 */
package com.bririvel.gigatag;

import android.app.Activity;
import android.app.AlertDialog;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.activities.AddNewGroupActivity;
import com.bririvel.gigatag.ui.activities.AddNewTagsToGroupActivity;
import com.bririvel.gigatag.ui.activities.EditTagGroupActivity;
import com.bririvel.gigatag.ui.activities.GroupListActivity;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.activities.InviteMembersToCircle;
import com.bririvel.gigatag.ui.activities.SharedTagListActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23-28: tag groups and shared tags, from the app's start against the local server. A
 * user's tags are made on the server by another client of that user (connected to the tag there),
 * so Home's cloud sync brings them; other users act through the server's API as their clients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndSharingJobsTest extends AppHost {

    /**
     * The same value creates every account, logs the other client in and logs the app in, so
     * changing it here keeps all three in step.
     */
    private static final String PW = "Abcdef12";
    /**
     * Last byte of the next tag address, incremented on each use by tag and addTagAndShare;
     * starting at 0x10 keeps Integer.toHexString at two digits, from "10" up to "FF", so the
     * addresses stay well formed.
     */
    private static int mac = 0x10;

    /** The app's network calls still under way land in this test, not in the next one's new process. */
    // ---- create a group of tags ----

    @Test
    public void createGroupOfTags() throws Exception {
        // Both tags are owned by the account and reach Home through cloud sync before any group
        // exists.
        Activity home = homeWithTags("g23@example.org", "Keys", "Bag");
        // Drawer row 1 opens the group list.
        Activity groups = drawer(home, 1);
        assertTrue(groups instanceof GroupListActivity);
        // With no group yet, the empty screen's add button starts the naming screen.
        groups.findViewById(R.id.add_first_tag).performClick();
        Activity name = startNext();
        assertTrue(name instanceof AddNewGroupActivity);
        // The name field comes prefilled with Family, the name a group takes when it is left
        // unchanged.
        assertEquals("Family", ((EditText) name.findViewById(R.id.grp_friendly_name_text)).getText().toString());
        ((EditText) name.findViewById(R.id.grp_friendly_name_text)).setText("Backpack");
        name.findViewById(R.id.next_btn).performClick();
        Activity pick = startNext();
        assertTrue(pick instanceof AddNewTagsToGroupActivity);
        tick(pick, R.id.tags_list, "Keys");
        tick(pick, R.id.tags_list, "Bag");
        // the user leaves and comes back before Done: the screen reloads its tags from the cloud
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pick);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pick);
        // follow returning pick itself shows the reload moved to no other screen, and the final
        // check proves both ticks survived it.
        assertEquals(pick, follow(pick));
        clickText(pick, app().getString(R.string.done));
        Activity list = startNext();
        assertTrue(list instanceof GroupListActivity);
        // texts filters the list to the wanted strings, so this checks that exactly one group
        // named Backpack is shown.
        assertEquals(List.of("Backpack"), texts(list.findViewById(R.id.list_view), "Backpack"));
        Activity group = openGroup(list, "Backpack");
        // The rows read Bag then Keys, which is not the order the tags were ticked.
        assertEquals(List.of("Bag", "Keys"), texts(group.findViewById(R.id.list_view), "Keys", "Bag"));
    }

    // ---- open a group, add and remove its tags ----

    @Test
    public void openGroupAddTagsRemoveTag() throws Exception {
        Activity home = homeWithTags("g24@example.org", "Keys", "Bag", "Bike");
        // newGroup leaves Home showing the Travel group, holding only Keys.
        Activity group = newGroup(home, "Travel", "Keys");
        group.findViewById(R.id.add_tags).performClick();
        Activity pick = startNext();
        assertTrue(pick instanceof AddNewTagsToGroupActivity);
        tick(pick, R.id.tags_list, "Bag");
        clickText(pick, app().getString(R.string.done));
        // Done here finishes the picker instead of starting another screen, which returns to the
        // group it was opened from.
        assertTrue(pick.isFinishing());
        // Reopening the group from the drawer shows what was saved.
        group = openGroup(drawer(group, 1), "Travel");
        // Bike was never ticked, so only Bag and Keys show.
        assertEquals(List.of("Bag", "Keys"), texts(group.findViewById(R.id.list_view), "Keys", "Bag", "Bike"));
        // Deleting from the group's context menu and confirming with Yes takes Keys out of this
        // group only.
        longPress(group, R.id.list_view, "Keys", app().getString(R.string.ctx_delete_menu));
        clickDialog(R.id.btn_yes);
        assertEquals(List.of("Bag"), texts(group.findViewById(R.id.list_view), "Keys", "Bag", "Bike"));
        // Drawer row 0 returns to Home's full list, where Keys still appears once because it was
        // only removed from the group.
        Activity all = drawer(group, 0);
        assertTrue(all instanceof HomeActivity);
        until(() -> texts(all.findViewById(R.id.list_view), "Keys").size() == 1);
    }

    // ---- rename, edit and delete a group ----

    @Test
    public void renameEditDeleteGroup() throws Exception {
        Activity home = homeWithTags("g25@example.org", "Keys", "Wallet");
        Activity group = newGroup(home, "Bag", "Keys", "Wallet");
        // The edit action is visible in the options menu while a group is open.
        assertTrue(shadowOf(group).getOptionsMenu().findItem(R.id.action_edit).isVisible());
        shadowOf(group).clickMenuItem(R.id.action_edit);
        Activity edit = startNext();
        assertTrue(edit instanceof EditTagGroupActivity);
        ((EditText) edit.findViewById(R.id.grp_friendly_name_text)).setText("Backpack");
        // Unticking Wallet raises a hint dialog, which has to be dismissed with OK before going
        // on.
        tick(edit, R.id.tag_list_view, "Wallet");
        clickDialog(R.id.btn_ok); // the hint about unticking
        // Back is what saves here: the checks below find the new name in place and Wallet gone.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        Activity groups = drawer(group, 1);
        // The old name Bag is gone from the list, so the rename replaced the group rather than
        // adding one.
        assertEquals(List.of("Backpack"), texts(groups.findViewById(R.id.list_view), "Bag", "Backpack"));
        group = openGroup(groups, "Backpack");
        assertEquals(List.of("Keys"), texts(group.findViewById(R.id.list_view), "Keys", "Wallet"));
        shadowOf(group).clickMenuItem(R.id.action_edit);
        // The edit screen's Delete item, confirmed with Yes, removes the group and opens the group
        // list, which shows its empty-state text.
        clickText(startNext(), app().getString(R.string.ctx_delete_menu));
        clickDialog(R.id.btn_yes);
        groups = startNext();
        assertEquals(app().getString(R.string.create_your_first_group_to_get_started),
                ((TextView) groups.findViewById(R.id.add_first_tag_text)).getText().toString());
    }

    // ---- rules of groups ----

    @Test
    public void groupNamesMustBeGivenAndUnique() throws Exception {
        Activity home = homeWithTags("r23@example.org", "Keys", "Bag");
        Activity group = newGroup(home, "Bag", "Keys");
        Activity groups = drawer(group, 1);
        groups.findViewById(R.id.add_tags).performClick();
        Activity add = startNext();
        EditText name = add.findViewById(R.id.grp_friendly_name_text);
        // An empty name disables Next.
        name.setText("");
        assertFalse(add.findViewById(R.id.next_btn).isEnabled());
        // Leading and trailing spaces are ignored when names are compared, so " Bag " clashes with
        // the existing Bag group and no screen starts.
        name.setText(" Bag ");
        tap(add.findViewById(R.id.next_btn));
        assertEquals(app().getString(R.string.group_name_already_exists), dialogText());
        assertEquals(null, startNext());
        // The group list's context menu Edit item opens the same group for editing.
        longPress(groups, R.id.list_view, "Bag", app().getString(R.string.ctx_edit_menu));
        Activity edit = startNext();
        ((EditText) edit.findViewById(R.id.grp_friendly_name_text)).setText(" ");
        // A blank name is refused on Back: after run lets the dialog post, the warning shows and
        // the screen stays open.
        edit.onBackPressed();
        run(100);
        assertEquals(app().getString(R.string.empty_group_name), dialogText());
        assertFalse(edit.isFinishing());
    }

    /**
     * An account with no tags cannot start group creation: drawer row 1 shows a dialog instead of
     * starting a screen.
     */
    @Test
    public void groupsNeedTagsToChooseFrom() throws Exception {
        account("r24@example.org", "Ann");
        drawer(home("r24@example.org"), 1);
        assertEquals(app().getString(R.string.cannot_create_group), dialogText());
        assertEquals(null, startNext());
    }

    /**
     * Checks both refusals of the picker: Done with nothing ticked, and adding tags to a group
     * that already holds every tag of the account.
     */
    @Test
    public void groupPickNeedsATickAndFreeTags() throws Exception {
        Activity home = homeWithTags("r25@example.org", "Keys");
        Activity groups = drawer(home, 1);
        groups.findViewById(R.id.add_first_tag).performClick();
        // Next is pressed without changing the name, so the group takes the default Family opened
        // below.
        startNext().findViewById(R.id.next_btn).performClick();
        Activity pick = startNext();
        clickText(pick, app().getString(R.string.done));
        assertEquals(app().getString(R.string.no_tag_selected), dialogText());
        clickDialog(R.id.btn_ok);
        tick(pick, R.id.tags_list, "Keys");
        clickText(pick, app().getString(R.string.done));
        Activity group = openGroup(startNext(), "Family");
        tap(group.findViewById(R.id.add_tags));
        assertEquals(app().getString(R.string.all_tags_added), dialogText());
        assertEquals(null, startNext());
    }

    // ---- see who shares a tag, and invite ----

    @Test
    public void seeWhoSharesAndInvite() throws Exception {
        account("s26@example.org", "Sam");
        // addTagAndShare adds Keys through the scan flow and answers Yes to sharing, landing on a
        // member list where only the owner shows.
        SharedTagListActivity shared = addTagAndShare(home("s26@example.org"), "Keys");
        assertEquals(List.of("You", "Owner", "Invite members", "Done"), texts(shared.getWindow().getDecorView(),
                "You", "Owner", "Invite members", "Done"));
        Activity invite = invite(shared, "bob26@example.org");
        // The confirmation lists each sent address on its own bullet line.
        assertEquals("The invitation was sent to:\n\u2022 bob26@example.org\n", dialogText());
        clickDialog(R.id.btn_ok);
        // The invite screen was started for a result; returnResult delivers it so the member list
        // reloads and shows the pending address.
        returnResult(invite, shared);
        until(() -> shown(shared).contains("bob26@example.org"));
        assertEquals(List.of("You", "Owner", "bob26@example.org", "Pending"), shown(shared.findViewById(R.id.share_tag_list)));
        // The server captured the invitation mail, whose subject starts with Invitation.
        assertTrue(server.lastMailTo("bob26@example.org").subject.startsWith("Invitation"));
    }

    // ---- remind and remove members ----

    @Test
    public void remindAndRemoveMembers() throws Exception {
        // Carl will join, Bob has an account but stays invited, and Dan has no account; the list
        // shows a joined member by first name and an invited one by address followed by Pending.
        String carl = account("carl27@example.org", "Carl");
        server.createAccount("bob27@example.org", PW, "Bob", "Test");
        String sam = account("s27@example.org", "Sam");
        String circle = tag(sam, "Keys");
        http("POST", circle, sam, "{\"invitationMail\":\"carl27@example.org\"}");
        http("POST", circle, carl, "{\"join\":true}");
        http("POST", circle, sam, "{\"invitationMail\":\"bob27@example.org\"}");
        http("POST", circle, sam, "{\"invitationMail\":\"dan27@example.org\"}");
        SharedTagListActivity shared = shareList(home("s27@example.org", "Keys"), "Keys");
        assertEquals(List.of("You", "Owner", "Carl", "bob27@example.org", "Pending", "dan27@example.org", "Pending"),
                shown(shared.findViewById(R.id.share_tag_list)));
        // The outbox size is taken before the reminder so the wait below notices the one new mail.
        int mails = server.outbox().size();
        longPress(shared, R.id.share_tag_list, "dan27@example.org", app().getString(R.string.ctx_send_remainder_menu));
        until(() -> server.outbox().size() > mails && dialogText() != null);
        assertEquals("The invitation was sent to:\n\u2022 dan27@example.org\n", dialogText());
        clickDialog(R.id.btn_ok);
        // Remove works on a joined member here and, below, on a pending invitation alike.
        longPress(shared, R.id.share_tag_list, "Carl", app().getString(R.string.ctx_remove_menu));
        until(() -> !shown(shared).contains("Carl"));
        assertEquals(List.of("You", "Owner", "bob27@example.org", "Pending", "dan27@example.org", "Pending"),
                shown(shared.findViewById(R.id.share_tag_list)));
        longPress(shared, R.id.share_tag_list, "bob27@example.org", app().getString(R.string.ctx_remove_menu));
        until(() -> !shown(shared).contains("bob27@example.org"));
        assertEquals(List.of("You", "Owner", "dan27@example.org", "Pending"), shown(shared.findViewById(R.id.share_tag_list)));
        // The circle on the server ends with no members and only Dan's pending invitation.
        assertTrue(http("GET", circle, sam, null).contains("\"members\":[],\"pendingMail\":[\"dan27@example.org\"]"));
    }

    // ---- accept or decline an invitation ----

    @Test
    public void acceptOrDeclineInvitation() throws Exception {
        String olga = account("o28@example.org", "Olga");
        for (String tag : new String[] {"Keys", "Bike"}) {
            // Olga's two tags each invite the same address before that account exists; the
            // invitations then show under the Invitations section on its first login.
            http("POST", tag(olga, tag), olga, "{\"invitationMail\":\"i28@example.org\"}");
        }
        // me holds what createAccount returns, which the last check expects to find in the
        // circle's members.
        String me = server.createAccount("i28@example.org", PW, "Ivo", "Test");
        String invitations = app().getString(R.string.section_header_invitations);
        String sharedWithMe = app().getString(R.string.section_header_shared_tags);
        Activity home = home("i28@example.org", invitations, "Keys", "Bike");
        // Accept on Keys moves it into the shared-tags section.
        tap(home, R.id.list_view, "Keys", R.id.invitation_accept);
        until(() -> shown(home).contains(sharedWithMe));
        // Decline on Bike removes its row altogether.
        tap(home, R.id.list_view, "Bike", R.id.invitation_decline);
        until(() -> !shown(home).contains("Bike"));
        assertEquals(List.of(sharedWithMe, "Keys"),
                texts(home.findViewById(R.id.list_view), invitations, sharedWithMe, "Keys", "Bike"));
        String circles = http("GET", "/v1/circles", olga, null);
        // Olga's circles show the new member and no i28 address left, so the decline also cleared
        // the Bike invitation.
        assertTrue(circles, circles.contains("\"members\":[\"" + me + "\"]") && !circles.contains("i28@"));
    }

    // ---- rules of sharing ----

    @Test
    public void invitingNeedsAnAddressAndKeepsOneInvitation() throws Exception {
        String sam = account("s29@example.org", "Sam");
        String circle = tag(sam, "Keys");
        // Bob is already invited before the app opens.
        http("POST", circle, sam, "{\"invitationMail\":\"bob29@example.org\"}");
        SharedTagListActivity shared = shareList(home("s29@example.org", "Keys"), "Keys");
        // "bob29" has no domain and is refused with a dialog, while the invite screen stays open
        // for correction.
        Activity invite = invite(shared, "bob29");
        assertEquals(app().getString(R.string.no_email_address_available), dialogText());
        clickDialog(R.id.btn_ok);
        assertFalse(invite.isFinishing());
        ((EditText) invite.findViewById(R.id.member_email_ids)).setText("bob29@example.org");
        shadowOf(invite).clickMenuItem(R.id.menu_send);
        until(() -> dialogText() != null);
        clickDialog(R.id.btn_ok);
        returnResult(invite, shared);
        // Inviting an already pending address sends a second mail, one from the setup call and one
        // from the app, yet the circle keeps one pending entry and the list one row.
        assertEquals(2, server.outbox().stream().filter(m -> m.to.equals("bob29@example.org")).count());
        assertTrue(http("GET", circle, sam, null).contains("\"pendingMail\":[\"bob29@example.org\"]"));
        assertEquals(List.of("You", "Owner", "bob29@example.org", "Pending"), shown(shared.findViewById(R.id.share_tag_list)));
    }

    /**
     * A joined member sees the owner's row but no Invite members control, and long-pressing the
     * owner's row opens no context menu.
     */
    @Test
    public void memberWhoIsNotOwnerCannotInviteOrRemove() throws Exception {
        String olga = account("o30@example.org", "Olga");
        String member = account("m30@example.org", "Max");
        String circle = tag(olga, "Keys");
        http("POST", circle, olga, "{\"invitationMail\":\"m30@example.org\"}");
        http("POST", circle, member, "{\"join\":true}");
        SharedTagListActivity shared = shareList(home("m30@example.org", "Keys"), "Keys");
        assertEquals(List.of("Shared with 1 member", "You", "Olga", "Owner"), texts(shared.getWindow().getDecorView(),
                "You", "Olga", "Owner", "Shared with 1 member", "Invite members"));
        assertFalse(row(shared.findViewById(R.id.share_tag_list), "Olga").showContextMenu());
    }

    // ---- helpers: the app's screens ----

    /** Makes the account with these tags on the server, logs in and waits for Home to list them. */
    private Activity homeWithTags(String email, String... tags) throws Exception {
        // Each tag is made as the account's other client, so Home shows the tags only after its
        // cloud sync brings them in.
        String token = account(email, "Ann");
        for (String tag : tags) tag(token, tag);
        return home(email, tags);
    }

    /** Launches the app, logs in and waits until Home shows these texts. */
    private static Activity home(String email, String... texts) throws Exception {
        // launch starts the app, follow goes to the screen it opens, and logIn submits the
        // credentials from there.
        Activity home = logIn(follow(launch()), email, PW);
        assertTrue(home instanceof HomeActivity);
        // Passes when the number of wanted texts shown equals the number asked for, so a call with
        // no texts returns at once.
        until(() -> texts(home.findViewById(R.id.list_view), texts).size() == texts.length);
        return home;
    }

    /** Taps a row of the side drawer and returns the screen it opens. */
    private static Activity drawer(Activity activity, int row) throws Exception {
        ListView list = activity.findViewById(R.id.left_drawer_list);
        // The row index serves as both position and id; run then lets the click's work finish
        // before startNext picks up the started screen.
        list.performItemClick(list.getChildAt(row), row, row);
        run(100);
        return startNext();
    }

    /** Creates a group of these tags through the drawer and opens it; returns Home showing the group. */
    private Activity newGroup(Activity home, String name, String... tags) throws Exception {
        // Taps add_first_tag, so the group list is expected to be empty at this point.
        Activity groups = drawer(home, 1);
        groups.findViewById(R.id.add_first_tag).performClick();
        Activity add = startNext();
        ((EditText) add.findViewById(R.id.grp_friendly_name_text)).setText(name);
        add.findViewById(R.id.next_btn).performClick();
        Activity pick = startNext();
        for (String tag : tags) tick(pick, R.id.tags_list, tag);
        clickText(pick, app().getString(R.string.done));
        // Done on the picker starts the group list, where the new group is then opened.
        return openGroup(startNext(), name);
    }

    /** Taps the group's row on the group list; returns Home showing the group. */
    private static Activity openGroup(Activity groups, String name) throws Exception {
        ListView list = groups.findViewById(R.id.list_view);
        View row = row(list, name);
        // The position is looked up from the row view so it matches the adapter whatever is
        // scrolled; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity home = startNext();
        assertTrue(home instanceof HomeActivity);
        // Half a second lets Home load the group's tags before callers read the list.
        run(500);
        return home;
    }

    /** Taps the tag's row on Home (the tag is connected elsewhere), then the member count on Locate. */
    private static SharedTagListActivity shareList(Activity home, String tag) throws Exception {
        ListView list = home.findViewById(R.id.list_view);
        View row = row(list, tag);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity locate = startNext();
        // The member count is clicked only after it becomes enabled, so the wait comes first.
        until(() -> locate.findViewById(R.id.member_count_rlayout).isEnabled());
        locate.findViewById(R.id.member_count_rlayout).performClick();
        SharedTagListActivity shared = (SharedTagListActivity) startNext();
        until(() -> shown(shared).contains("You"));
        return shared;
    }

    /** Adds a tag seen nearby with this name and answers Yes to sharing it. */
    private static SharedTagListActivity addTagAndShare(Activity home, String name) throws Exception {
        // Location permission, GPS and Bluetooth are turned on so the add-tag scan can run.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        home.findViewById(R.id.add_first_tag).performClick();
        startNext().findViewById(R.id.add_step1_done_btn).performClick();
        until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The address prefix differs from the one tag uses and the shared counter moves on, so the
        // scanned tag is new to the server.
        BluetoothDevice device = adapter.getRemoteDevice("7C:2F:80:00:01:" + Integer.toHexString(mac++).toUpperCase());
        shadowOf(device).setName("G-tag");
        // The device is reported to the app's single scan callback at -50 with an empty
        // advertising record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        // run(13500) lets the scan period pass before the naming screen is picked up.
        run(13500);
        Activity named = startNext();
        ((EditText) named.findViewById(R.id.friendly_name_text)).setText(name);
        named.findViewById(R.id.step2_done_btn).performClick();
        clickText(startNext(), app().getString(R.string.done));
        // After the alerts screen's Done, the app asks whether to share the new tag; Yes opens its
        // member list.
        until(() -> app().getString(R.string.tag_added_msg).equals(dialogText()));
        clickDialog(R.id.btn_yes);
        SharedTagListActivity shared = (SharedTagListActivity) startNext();
        until(() -> shown(shared).contains("You"));
        return shared;
    }

    /** Taps Invite, types the addresses and sends; returns the invite screen showing its result. */
    private static Activity invite(Activity shared, String addresses) throws Exception {
        clickText(shared, "Invite members");
        Activity invite = startNext();
        assertTrue(invite instanceof InviteMembersToCircle);
        ((EditText) invite.findViewById(R.id.member_email_ids)).setText(addresses);
        // Send is an options menu item; callers read the dialog it leads to.
        shadowOf(invite).clickMenuItem(R.id.menu_send);
        until(() -> dialogText() != null);
        return invite;
    }

    /** The system's part when a screen started for a result finishes: the caller gets the result. */
    private static void returnResult(Activity finished, Activity caller) throws Exception {
        assertTrue(finished.isFinishing());
        // The caller's recorded request supplies the intent that receiveResult needs to match the
        // result to that request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        run(100);
    }

    /** Ticks the checkbox of the row showing this text. */
    private static void tick(Activity activity, int listId, String text) throws Exception {
        // Ticking taps the tag_checkbox inside the row rather than the row itself.
        tap(activity, listId, text, R.id.tag_checkbox);
    }

    /** Long-presses the row showing this text and picks the item of the context menu. */
    private static void longPress(Activity activity, int listId, String text, String item) throws Exception {
        // The context menu shows as the latest AlertDialog; its item is then chosen by text.
        row(activity.findViewById(listId), text).showContextMenu();
        run(50);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = row(items, item);
        items.performItemClick(row, items.getPositionForView(row), 0);
        run(100);
    }

    /** The list's row showing this text, once it is drawn. */
    private static View row(View list, String text) throws Exception {
        View[] row = new View[1];
        // A one-element array lets the lambda keep the row it found; the wait ends only once that
        // row is both present and shown.
        until(() -> (row[0] = child(list, text)) != null && row[0].isShown());
        return row[0];
    }

    private static View child(View parent, String text) {
        // Returns the first direct child whose subtree shows the text, or null; only direct
        // children are checked, so for a list this yields the row view, not the inner TextView.
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            if (!texts(((ViewGroup) parent).getChildAt(i), text).isEmpty()) return ((ViewGroup) parent).getChildAt(i);
        }
        return null;
    }

    private static void clickText(Activity activity, String text) throws Exception {
        View view = activity.getWindow().getDecorView();
        while (!(view instanceof TextView)) view = child(view, text);
        view.performClick();
        run(100);
    }

    /** Taps the view of this id in the list's row showing the text. */
    private static void tap(Activity activity, int listId, String text, int id) throws Exception {
        View list = activity.findViewById(listId);
        // The row and the target view inside it must both be shown; the row is then looked up
        // again rather than kept from the wait.
        until(() -> child(list, text) != null && child(list, text).findViewById(id).isShown());
        tap(child(list, text).findViewById(id));
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        run(100);
    }

    private static void clickDialog(int buttonId) throws Exception {
        // Acts on the most recent dialog and then runs 100 ms so the click's work settles.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        run(100);
    }

    /** The texts among the wanted ones shown under the view, in screen order. */
    private static List<String> texts(View view, String... wanted) {
        List<String> out = new ArrayList<>();
        for (String text : shown(view)) {
            // The order follows shown, not wanted, and a shown text is kept once for each time it
            // appears.
            if (List.of(wanted).contains(text)) out.add(text);
        }
        return out;
    }

    private static List<String> shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    // ---- helpers: the users' other clients, over the server's HTTP API ----

    /** Creates an activated account, logs its other client in and returns that client's token. */
    private static String account(String email, String firstname) throws Exception {
        server.createAccount(email, PW, firstname, "Test");
        // The login is form-encoded; the address is URL-encoded, while the fixed password needs no
        // encoding.
        String login = http("POST", "/identity/api/v1/user/login", null,
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + PW);
        // The login's reefssid session is traded at /v1/begin for the backend token that http
        // later sends as GSESS.
        return field(http("GET", "/v1/begin", "reefssid=" + field(login, "reefssid"), null), "token");
    }

    /** Adds a tag as that client, which is connected to it now; returns the path of its circle. */
    private static String tag(String token, String name) throws Exception {
        String path = new URL(http("POST", "/v1/gtags", token, "{\"friendlyName\":\"" + name
                + "\",\"gtagDefinition\":{\"type\":\"gtag\",\"bdAddr\":\"7C:2F:80:00:00:"
                + Integer.toHexString(mac++).toUpperCase() + "\"}}")).getPath();
        // The conx_est event, carrying the tag id from the path's last segment (42 above), records
        // the connection at the current time.
        http("POST", "/v1/events", token, "{\"type\":\"conx_est\",\"registration\":\"" + Instant.now()
                + "\",\"location\":{\"gtagid\":" + path.substring(path.lastIndexOf('/') + 1) + "}}");
        // The regex takes only the first circle id, so from "circles":[7,9] the path returned is
        // /v1/circles/7.
        Matcher circles = Pattern.compile("\"circles\":\\[(\\d+)").matcher(http("GET", path, token, null));
        assertTrue(circles.find());
        return "/v1/circles/" + circles.group(1);
    }

    private static String field(String json, String name) {
        // Matches string values only: for {"token":"ab"} and name token it returns ab, while a
        // number or null fails the assertion, which prints the JSON.
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** One request; a cookie without '=' is the backend token. Returns the Location or the body. */
    private static String http(String method, String path, String cookie, String body) throws Exception {
        // A bare token such as ab becomes the cookie GSESS=ab, a name=value cookie such as
        // reefssid=x is sent as is, and null sends no cookie.
        return call(method, path, cookie == null || cookie.contains("=") ? cookie : "GSESS=" + cookie, body);
    }
}
