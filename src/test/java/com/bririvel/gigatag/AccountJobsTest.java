/*
 * Runs the app's account flows end to end under Robolectric, moving through the activity screens
 * it starts, its dialogs and the local server. Helpers take each started intent in order, start it
 * and wait, so a test reads as the sequence of screens a user sees. Preferences and the local
 * database are read back to check stored state, and the server's HTTP API both prepares accounts
 * and checks what the app sent.
 */
package com.bririvel.gigatag;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.activities.LoginActivity;
import com.bririvel.gigatag.ui.activities.ShareForUnregisteredUserActivity;
import com.bririvel.gigatag.ui.activities.StartupActivity;
import com.bririvel.gigatag.ui.activities.TermsConditionsActivity;
import com.bririvel.gigatag.ui.activities.UnregisterUserRegisterSuccessActivity;
import com.bririvel.gigatag.ui.activities.UserProfileActivity;
import com.bririvel.gigatag.ui.activities.UserRegistrationActivity;
import com.bririvel.gigatag.utils.CountryHolder;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each run from the app's start through the real screens
 * and dialogs against the local replacement server, whose HTTP API also prepares and checks the
 * accounts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppHost {

    /**
     * One password for every account. It meets the app's rules, including the special-character
     * check, as the change-password test asserts.
     */
    private static final String PW = "Abcdef1!";

    /** A phone with Bluetooth LE and location on (AppHost starts each test as a new process). */
    @Before
    public void phone() {
        // The Bluetooth LE feature, both location permissions, an enabled adapter and an enabled
        // GPS provider are all set up before each test.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(bluetooth()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    // ---- launch ----

    @Test
    public void launchPlaysSplashOnceThenGoesToLoginOrHome() throws Exception {
        // The account exists before the app starts, so the later login can succeed.
        server.createAccount("launch@example.org", PW, "Lea", "Test");
        Activity startup = launch();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.splash_one).getVisibility());
        // Even after 5000 ms no activity has started, so the splash is still running at that
        // point.
        run(5000);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // startedOnce also fails if the splash started more than one activity.
        Activity login = startedOnce();
        assertTrue(login instanceof LoginActivity);
        // The first-launch flag is already cleared by the time the login screen appears.
        assertFalse(prefs().getAppFirstLaunch());
        assertTrue(logIn(login, "launch@example.org", PW) instanceof HomeActivity);

        // On a later launch the splash view is absent and the startup activity finishes at once,
        // moving to home because the login was stored.
        Activity again = launch();
        assertNull(again.findViewById(R.id.splash_one));
        assertTrue(again.isFinishing());
        assertTrue(startNext() instanceof HomeActivity);
    }

    // ---- register ----

    @Test
    public void registerWithCaptchaAndCountry() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.txtRegister).performClick();
        Activity reg = next();
        assertTrue(reg instanceof UserRegistrationActivity);
        Spinner countries = reg.findViewById(R.id.country_spinner);
        // Waits until the country list is loaded, at 17 entries, before the form is filled.
        until(() -> countries.getCount() == 17);
        fillRegistration(reg, "reg@example.org");
        // The captcha image is shown on the registration screen.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.register_image_captcha).getVisibility());
        pick(countries, "DE");
        tap(reg.findViewById(R.id.register_button));
        until(() -> dialogShows(R.string.sign_up_succes_message));
        // The activation mail proves the server accepted the registration; its code is used below.
        LocalServer.Mail mail = mail("reg@example.org");
        assertTrue(mail.subject.contains("Activate"));
        tapDialog(R.id.btn_ok);
        assertTrue(reg.isFinishing());
        assertEquals(UserRegistrationActivity.RESULT_REGISTER_SUCCESS, shadowOf(reg).getResultCode());
        // Activates the account through the API, then logs in to confirm that the country and the
        // surname typed by fillRegistration were saved.
        crm("GET", "/user/confirm?activation_code=" + mail.code, null, null);
        JsonObject info = json(crm("GET", "/user/info", ssid("reg@example.org", PW), null));
        assertEquals("DE", info.get("country").getAsString());
        assertEquals("Test", info.get("lastname").getAsString());
    }

    @Test
    public void registrationRefusesWrongCaptchaAndUsedEmail() throws Exception {
        server.createAccount("used@example.org", PW, "Ann", "Test");
        Activity login = loginScreen();
        login.findViewById(R.id.txtRegister).performClick();
        Activity reg = next();
        fillRegistration(reg, "fresh@example.org");
        // The image's tag identifies the current captcha, so a change of tag shows that a new one
        // was loaded.
        Object captcha = reg.findViewById(R.id.register_image_captcha).getTag();
        // Prefixing the right answer with x makes it wrong in a known way.
        type(reg, R.id.register_edit_captcha_code, "x" + server.lastCaptchaAnswer());
        tap(reg.findViewById(R.id.register_button));
        until(() -> dialogShows(R.string.sign_up_captcha_ver_negative));
        // After a wrong answer the app loads a new captcha and clears the typed code.
        until(() -> !captcha.equals(reg.findViewById(R.id.register_image_captcha).getTag()));
        assertEquals("", text(reg, R.id.register_edit_captcha_code));
        tapDialog(R.id.btn_ok);

        // The second attempt has a correct captcha but an address that is already taken.
        type(reg, R.id.register_edit_email, "used@example.org");
        type(reg, R.id.register_edit_captcha_code, server.lastCaptchaAnswer());
        tap(reg.findViewById(R.id.register_button));
        until(() -> dialogShows(R.string.sign_up_email_already_in_use));
        // Neither refused attempt sent mail to the new address.
        assertNull(server.lastMailTo("fresh@example.org"));
    }

    // ---- links ----

    @Test
    public void confirmationLinksConfirmRegistrationEmailChangeAndNewsletter() throws Exception {
        // Registration goes through the API, so only the link flow is tested through the app.
        String code = registerThroughServer("link@example.org");
        Activity startup = link("https://identity.example/confirmRegistration/" + code);
        until(() -> dialogShows(R.string.user_registration_success));
        // button1 is the positive button of a platform AlertDialog.
        tapDialog(android.R.id.button1);
        assertTrue(startedOnce() instanceof LoginActivity);
        String ssid = ssid("link@example.org", PW);

        // The email change is requested through the API; the app handles only the confirmation
        // link sent to the new address.
        crm("POST", "/user/email_change", ssid, "email=moved%40example.org&password=" + PW);
        link("https://identity.example/confirmEmailChange/" + mail("moved@example.org").code);
        until(() -> dialogShows(R.string.user_email_change_sucess));
        tapDialog(R.id.btn_ok);
        assertTrue(startNext() instanceof LoginActivity);

        // An empty form body is enough to request the subscription; the mailed link confirms it.
        crm("POST", "/newsletter/subscribe", ssid, "");
        link("https://identity.example/newsletter/subscriber/confirm/" + mail("moved@example.org").code);
        until(() -> dialogShows(R.string.newsletter_confirm_success));
        // The flag is read with the changed address, which shows both confirmations took effect.
        assertTrue(json(crm("GET", "/user/info", ssid("moved@example.org", PW), null)).get("newsletter_flag").getAsBoolean());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void linkWithUnknownCodeOrWithoutNetworkEndsOnLogin() throws Exception {
        // A code the server does not know leads to the error dialog and then the login screen.
        link("https://identity.example/confirmRegistration/0000");
        until(() -> dialogShows(R.string.user_registration_error));
        tapDialog(R.id.btn_ok);
        assertTrue(startNext() instanceof LoginActivity);

        // Without a network the dialog appears at once, with no waiting, and login still follows.
        offline();
        link("https://identity.example/confirmRegistration/0000");
        assertTrue(dialogShows(R.string.feature_unavailable));
        assertTrue(startNext() instanceof LoginActivity);
    }

    // ---- log in ----

    @Test
    public void loginOnlineGetsCrmAndCloudSessionsAndRegistersTheDevice() throws Exception {
        // createAccount returns the account's oid, which the app must store as the owner id.
        String oid = server.createAccount("ann@example.org", PW, "Ann", "Test");
        assertTrue(logIn(loginScreen(), "ann@example.org", PW) instanceof HomeActivity);
        Preferences p = prefs();
        assertEquals("ann@example.org", p.getUserName(""));
        assertEquals(oid, p.getOwnerId(""));
        // Device registration finishes after the home screen appears, so this waits until the
        // stored id is no longer the -1 default.
        until(() -> p.getDeviceId(-1) > 0);
        // The cloud token authorises a device listing that must include the id the app stored.
        String devices = call("GET", "/v1/devices", "GSESS=" + p.getToken(""), null);
        assertTrue(devices.contains("\"devid\":" + p.getDeviceId(-1)));
        // A 200 reply shows that the stored CRM session is still valid on the server.
        assertEquals(200, status("GET", "/identity/api/v1/user/info", "reefssid=" + p.getReefSSID(""), null));
    }

    @Test
    public void loginRulesEmptyWrongAndOffline() throws Exception {
        server.createAccount("bob@example.org", PW, "Bob", "Test");
        Activity login = loginScreen();
        type(login, R.id.edLoginEmail, "bob@example.org");
        // A single space counts as empty: the dialog shows at once, without waiting for the
        // server.
        type(login, R.id.edLoginPass, " ");
        tap(login.findViewById(R.id.btnLoginCRM));
        assertTrue(dialogShows(R.string.login_email_and_password_empty));
        tapDialog(R.id.btn_ok);

        type(login, R.id.edLoginPass, "Wrong1!x");
        tap(login.findViewById(R.id.btnLoginCRM));
        until(() -> dialogShows(R.string.login_error_message));
        tapDialog(R.id.btn_ok);
        // A failed login stores no CRM session.
        assertNull(prefs().getReefSSID(null));

        Activity home = logIn(login, "bob@example.org", PW);
        // A successful online login is needed first so there are stored credentials for the
        // offline attempts.
        logout(home);
        offline();
        login = startNext();
        // Offline, an address other than the stored one is refused.
        type(login, R.id.edLoginEmail, "other@example.org");
        type(login, R.id.edLoginPass, PW);
        tap(login.findViewById(R.id.btnLoginCRM));
        assertTrue(dialogShows(R.string.login_error_message));
        tapDialog(R.id.btn_ok);
        // With the stored address and password the offline login succeeds, and home is started
        // without a server call.
        type(login, R.id.edLoginEmail, "bob@example.org");
        tap(login.findViewById(R.id.btnLoginCRM));
        assertEquals("57806f5f62903652dd2cf6f5860d6179", prefs().getReefSSID(""));
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void homeLogsInSilentlyWhenTheCloudTokenIsMissing() throws Exception {
        server.createAccount("silent@example.org", PW, "Sil", "Test");
        logIn(loginScreen(), "silent@example.org", PW);
        // a stored login from before the cloud step (state after an app update): written directly
        prefs().setToken(null);
        prefs().setOpenId(null);
        Activity startup = launch();
        assertTrue(startNext() instanceof HomeActivity);
        // Launching again restores both values in the background, with no login screen in between.
        until(() -> !prefs().getToken("").isEmpty() && !prefs().getOpenId("").isEmpty());
        assertTrue(startup.isFinishing());
    }

    // ---- without an account, then converted ----

    @Test
    public void skipUseTheAppAndConvertLater() throws Exception {
        Activity home = loginScreen();
        // Skipping stores a placeholder user name, and the drawer offers login instead of the
        // account entries.
        home.findViewById(R.id.txtSkip).performClick();
        home = next();
        assertTrue(home instanceof HomeActivity);
        assertEquals("nouser@company.example", prefs().getUserName(""));
        List<String> drawer = drawer(home);
        assertTrue(drawer.contains(app().getString(R.string.btn_login)));
        assertFalse(drawer.contains(app().getString(R.string.logout_menu)));
        assertFalse(drawer.contains(app().getString(R.string.edit_account_menu)));

        home.findViewById(R.id.add_first_tag).performClick();
        Activity scan = next();
        scan.findViewById(R.id.add_step1_done_btn).performClick();
        // Waits until the app has registered an LE scan callback before feeding it a device.
        until(() -> !shadowOf(bluetooth()).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = bluetooth().getRemoteDevice("7C:2F:80:00:00:11");
        shadowOf(device).setName("G-tag");
        // The named fake device is delivered to the app's scan callback, with -50 as the signal
        // strength.
        shadowOf(bluetooth()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        // Lets 13500 ms of scheduled time pass, after which the naming screen has been started.
        run(13500);
        Activity name = startNext();
        type(name, R.id.friendly_name_text, "Keys");
        name.findViewById(R.id.step2_done_btn).performClick();
        Activity alerts = next();
        tap(alerts, app().getString(R.string.done));
        until(() -> dialogView(R.id.btn_yes) != null);
        tapDialog(R.id.btn_yes);
        Activity share = next();
        assertTrue(share instanceof ShareForUnregisteredUserActivity);
        // Saves the share screen's state and rebuilds it from that state, so the rest of the flow
        // runs on a recreated activity.
        Bundle saved = new Bundle(); // the screen turns: it is rebuilt from its saved state
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(share, saved);
        share = Robolectric.buildActivity(ShareForUnregisteredUserActivity.class, share.getIntent()).setup(saved).get();

        tap(share, app().getString(R.string.link_create_account));
        Activity reg = next();
        fillRegistration(reg, "convert@example.org");
        tap(reg.findViewById(R.id.register_button));
        until(reg::isFinishing);
        // The registration result is handed to the share screen by hand, which then opens the
        // success screen.
        shadowOf(share).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
        Activity success = next();
        assertTrue(success instanceof UnregisterUserRegisterSuccessActivity);
        crm("GET", "/user/confirm?activation_code=" + mail("convert@example.org").code, null, null);

        tap(success, app().getString(R.string.btn_login));
        home = logIn(next(), "convert@example.org", PW);
        assertTrue(home instanceof HomeActivity);
        // The tag added before an account existed is still stored under its name after the account
        // is made.
        assertEquals("Keys", BleTagsDatabaseWraper.getInstance(app()).getAllAddedTags().get(0).getFriendlyName());
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsResetThroughTheMailedLink() throws Exception {
        server.createAccount("forgot@example.org", PW, "For", "Got");
        // Logging in once and out again leaves stored credentials, so the offline login at the end
        // has something to check against.
        logout(logIn(loginScreen(), "forgot@example.org", PW));
        Activity login = startNext();
        login.findViewById(R.id.txtForgetPass).performClick();
        // Gives the forgot-password dialog time to show before its field is read.
        run(100);
        ((EditText) dialogView(R.id.forgot_pass_email)).setText("nobody@example.org");
        tapDialog(R.id.btn_yes);
        // An address without an account gets the bad-email dialog.
        until(() -> dialogShows(R.string.dialog_forgot_bad_email));
        tapDialog(R.id.btn_ok);

        login.findViewById(R.id.txtForgetPass).performClick();
        run(100);
        ((EditText) dialogView(R.id.forgot_pass_email)).setText("forgot@example.org");
        tapDialog(R.id.btn_yes);
        until(() -> dialogShows(R.string.forgot_password_message_sent));
        String temp = mail("forgot@example.org").code;

        // The address in the link is URL-encoded; the link opens the new-password dialog.
        link("https://identity.example/confirmForgotPassword/forgot%40example.org/" + temp);
        ((EditText) dialogView(R.id.new_password)).setText("abc");
        ((EditText) dialogView(R.id.new_password_retype)).setText("abc");
        // abc fails the password rules, so save stays disabled.
        assertFalse(dialogView(R.id.btn_change_passwd_save).isEnabled());
        ((EditText) dialogView(R.id.new_password)).setText("Newpass1!");
        ((EditText) dialogView(R.id.new_password_retype)).setText("Newpass1!");
        tap(dialogView(R.id.btn_change_passwd_save));
        until(() -> dialogShows(R.string.new_password_req_succesfull));
        tapDialog(R.id.btn_ok);
        Activity home = logIn(startNext(), "forgot@example.org", "Newpass1!");
        assertTrue(home instanceof HomeActivity);
        logout(home);
        offline(); // the new password is the one stored for logging in offline
        // Offline, only the stored password is checked, so success shows the reset replaced it.
        assertTrue(logIn(startNext(), "forgot@example.org", "Newpass1!") instanceof HomeActivity);
    }

    // ---- the account screen ----

    @Test
    public void editAccountDetailsAndNewsletter() throws Exception {
        server.createAccount("edit@example.org", PW, "Eda", "Test"); // no country, as when the list failed
        Activity profile = profile("edit@example.org");
        // Waits for the profile data to load before anything is edited.
        until(() -> "Eda".equals(prefs().getUserNickname("")));
        type(profile, R.id.edit_profile_surname, "Tester");
        Spinner countries = profile.findViewById(R.id.user_profile_country_spinner);
        pick(countries, "AT");
        tap(profile.findViewById(R.id.button_save_changes));
        until(() -> dialogShows(R.string.update_user_profile_success));
        tapDialog(R.id.btn_ok);
        // A saved country is kept in preferences and on the server.
        assertEquals("AT", prefs().getUserCountry());
        JsonObject info = json(crm("GET", "/user/info", ssid("edit@example.org", PW), null));
        assertEquals("Tester", info.get("lastname").getAsString());
        assertEquals("AT", info.get("country").getAsString());

        // Waits for the screen to show the saved surname and for every dialog to close, so the
        // next clicks start from a clean, saved state.
        until(() -> "Tester".equals(text(profile, R.id.edit_profile_surname)) && !dialogShows(0));
        // Two toggles return the checkbox to its saved state, so save is disabled again; a third
        // toggle makes a real change.
        profile.findViewById(R.id.get_newsLetter).performClick();
        profile.findViewById(R.id.get_newsLetter).performClick();
        assertFalse(profile.findViewById(R.id.button_save_changes).isEnabled()); // all as saved
        profile.findViewById(R.id.get_newsLetter).performClick();
        tap(profile.findViewById(R.id.button_save_changes));
        until(() -> dialogShows(R.string.subscribe_news_success));
        // Subscribing sends a newsletter mail to the account.
        assertTrue(mail("edit@example.org").subject.contains("newsletter"));
    }

    @Test
    public void changeEmailNeedsTheRightPassword() throws Exception {
        server.createAccount("old@example.org", PW, "Old", "Mail");
        // Gives the account a country before the profile opens, unlike the account created in
        // editAccountDetailsAndNewsletter.
        crm("POST", "/user/update", ssid("old@example.org", PW), "country=DE");
        Activity profile = profile("old@example.org");
        type(profile, R.id.edit_email, "new@example.org");
        tap(profile.findViewById(R.id.button_save_changes));
        // Lets the dialog that asks for the current password show.
        run(100);
        ((EditText) dialogView(R.id.dlg_old_password)).setText("Wrong1!x");
        tapDialog(R.id.btn_yes);
        until(() -> dialogShows(R.string.change_email_fail));
        tapDialog(R.id.btn_ok);

        // The old address is typed in and the new one again, so the email field holds the new
        // value for the second attempt.
        type(profile, R.id.edit_email, "old@example.org");
        type(profile, R.id.edit_email, "new@example.org");
        tap(profile.findViewById(R.id.button_save_changes));
        run(100);
        ((EditText) dialogView(R.id.dlg_old_password)).setText(PW);
        tapDialog(R.id.btn_yes);
        until(() -> dialogShows(R.string.change_email_success));
        assertTrue(mail("new@example.org").subject.contains("e-mail"));
        // The local database records which old address the new one replaced.
        assertEquals("old@example.org", BleTagsDatabaseWraper.getInstance(app()).getOldUser("new@example.org"));
    }

    @Test
    public void changePasswordWithItsRules() throws Exception {
        server.createAccount("pass@example.org", PW, "Pat", "Test");
        crm("POST", "/user/update", ssid("pass@example.org", PW), "country=DE");
        Activity profile = profile("pass@example.org");
        profile.findViewById(R.id.button_change_password).performClick();
        run(100);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.old_password)).setText(PW);
        ((EditText) change.findViewById(R.id.new_password)).setText(PW);
        ((EditText) change.findViewById(R.id.new_password_retype)).setText(PW);
        // A new password equal to the old one opens a verify dialog: the different-from-old box is
        // unchecked while the special-character box is checked.
        tap(change.findViewById(R.id.btn_change_passwd_save));
        assertFalse(((CheckBox) dialogView(R.id.verify_password_check_different_than_old)).isChecked());
        assertTrue(((CheckBox) dialogView(R.id.verify_password_check_special_character)).isChecked());
        tapDialog(R.id.btn_close);

        ((EditText) change.findViewById(R.id.old_password)).setText("Wrong1!x");
        ((EditText) change.findViewById(R.id.new_password)).setText("Xyz12345!");
        ((EditText) change.findViewById(R.id.new_password_retype)).setText("Xyz12345!");
        // A wrong old password passes the local checks and is refused by the server.
        tap(change.findViewById(R.id.btn_change_passwd_save));
        until(() -> dialogShows(R.string.change_passwd_fail));
        tapDialog(R.id.btn_ok);

        ((EditText) change.findViewById(R.id.old_password)).setText(PW);
        ((EditText) change.findViewById(R.id.new_password_retype)).setText("Xyz12345?");
        // A retyped password that differs is caught locally, so the dialog shows without waiting.
        tap(change.findViewById(R.id.btn_change_passwd_save));
        assertTrue(dialogShows(R.string.change_passwd_dont_match));
        tapDialog(R.id.btn_ok);

        ((EditText) change.findViewById(R.id.new_password_retype)).setText("Xyz12345!");
        tap(change.findViewById(R.id.btn_change_passwd_save));
        until(() -> dialogShows(R.string.change_passwd_success));
        // The new password is stored for offline login and accepted by the server's login API.
        assertEquals("Xyz12345!", prefs().getPassword(""));
        assertEquals(200, status("POST", "/identity/api/v1/user/login", null, "email=pass%40example.org&password=Xyz12345!"));
    }

    // ---- log out ----

    @Test
    public void logoutReturnsToLoginWithAnEmptyStack() throws Exception {
        server.createAccount("out@example.org", PW, "Otto", "Test");
        Activity home = logIn(loginScreen(), "out@example.org", PW);
        logout(home);
        // Logout finishes home and returns to login, clearing the CRM session but keeping the user
        // name.
        assertTrue(home.isFinishing());
        assertTrue(startNext() instanceof LoginActivity);
        assertNull(prefs().getReefSSID(null));
        assertEquals("out@example.org", prefs().getUserName(""));
    }

    // ---- forced re-login ----

    @Test
    public void expiredCloudSessionSendsTheUserToLogin() throws Exception {
        server.createAccount("expire@example.org", PW, "Exp", "Test");
        Activity home = logIn(loginScreen(), "expire@example.org", PW);
        // the user logs in on another phone, which ends the other sessions
        String token = json(call("GET", "/v1/begin", "reefssid=" + ssid("expire@example.org", PW), null)).get("token").getAsString();
        call("DELETE", "/v1/sessions", "GSESS=" + token, null);
        launch();
        assertTrue(startNext() instanceof HomeActivity);
        // The app learns of the ended session after launch, finishes home, clears the CRM session
        // and goes through startup to login.
        until(home::isFinishing);
        assertNull(prefs().getReefSSID(null));
        assertTrue(next() instanceof StartupActivity);
        assertTrue(startNext() instanceof LoginActivity);
    }

    @Test
    public void unauthorizedCrmCallLogsInSilentlyOrSendsTheUserToLogin() throws Exception {
        server.createAccount("crm@example.org", PW, "Cora", "Test");
        Activity home = logIn(loginScreen(), "crm@example.org", PW);
        String first = prefs().getReefSSID("");
        // Ends the app's CRM session on the server; opening the profile must still load, after a
        // silent new login.
        crm("GET", "/user/logout", first, null);
        drawerTap(home, R.string.edit_account_menu);
        Activity profile = next();
        until(() -> "Cora".equals(text(profile, R.id.edit_profile_name)));
        // A different session id shows that a new login took place.
        assertNotEquals(first, prefs().getReefSSID(""));

        // the password is changed elsewhere and the session ends
        String ssid = prefs().getReefSSID("");
        // After a password change made elsewhere the stored password no longer works, so saving
        // sends the user to login.
        crm("POST", "/user/password_change", ssid, "old_password=" + URLEncoder.encode(PW, "UTF-8")
                + "&password=Other123!&password_confirm=Other123!");
        crm("GET", "/user/logout", ssid, null);
        type(profile, R.id.edit_profile_surname, "Tester");
        tap(profile.findViewById(R.id.button_save_changes));
        assertTrue(next() instanceof LoginActivity);
        // The surname on the server is unchanged, so the edit was not saved.
        assertEquals("Test", json(crm("GET", "/user/info", ssid("crm@example.org", "Other123!"), null)).get("lastname").getAsString());
    }

    // ---- terms and conditions ----

    @Test
    public void termsAcceptedOrDeclined() throws Exception {
        server.createAccount("tnc@example.org", PW, "Tina", "Test");
        Activity home = logIn(loginScreen(), "tnc@example.org", PW);
        // Terms are opened for a result, so the decline and accept results are handed back to home
        // by hand below.
        home.startActivityForResult(new Intent(home, TermsConditionsActivity.class), TermsConditionsActivity.REQUEST_CODE);
        Activity tnc = next();
        // The terms text is shown, longer than 100 characters.
        assertTrue(text(tnc, R.id.tnc_view_txt).length() > 100);
        tap(tnc, app().getString(R.string.decline));
        shadowOf(home).receiveResult(tnc.getIntent(), shadowOf(tnc).getResultCode(), null);
        run(100);
        // Declining shows an error, and after OK the terms screen opens again.
        assertTrue(dialogShows(R.string.tnc_declined_error));
        tapDialog(R.id.btn_ok);
        tnc = next();
        assertTrue(tnc instanceof TermsConditionsActivity);
        tap(tnc, app().getString(R.string.accept));
        shadowOf(home).receiveResult(tnc.getIntent(), shadowOf(tnc).getResultCode(), null);
        run(100);
        // Accepting is stored per user in the local database.
        assertTrue(BleTagsDatabaseWraper.getInstance(app()).getUserSpecificDataFromDatabase("tnc@example.org").isTncAcceptedByUser());
    }

    // ---- helpers: the app ----

    private static Preferences prefs() {
        // A new wrapper on every call, so each read sees the values stored at that moment.
        return new Preferences(app());
    }

    private static BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static void offline() {
        // With no active network info the device counts as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits for the next activity the app starts and starts it. */
    private static Activity next() throws Exception {
        // Consumes the intent, so the following call waits for the next one.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return startNext();
    }

    /** As next(), and the activity must have been started once only. */
    private static Activity startedOnce() throws Exception {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        // No second intent may follow the one just taken.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        return start(started);
    }

    /** A fresh install's first launch: the splash, then the login screen. */
    private static Activity loginScreen() throws Exception {
        launch();
        // 5400 ms outlasts the splash, so the login intent is waiting afterwards.
        run(5400);
        return startNext();
    }

    /** Opens a mail's link as the mail app does: the system picks the app's activity for it. */
    private static Activity link(String url) throws Exception {
        // Limiting the intent to the app's package and taking the first match from
        // queryIntentActivities picks the activity that handles the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app().getPackageName());
        view.setClassName(app(), app().getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        return start(view);
    }

    private static Activity profile(String email) throws Exception {
        Activity home = logIn(loginScreen(), email, PW);
        drawerTap(home, R.string.edit_account_menu);
        Activity profile = next();
        assertTrue(profile instanceof UserProfileActivity);
        Spinner countries = profile.findViewById(R.id.user_profile_country_spinner);
        // The screen is ready once the email is shown, the country list has entries and no dialog
        // is open.
        until(() -> email.equals(text(profile, R.id.edit_email)) && countries.getCount() > 0 && !dialogShows(0));
        return profile;
    }

    private static void logout(Activity home) throws Exception {
        drawerTap(home, R.string.logout_menu);
        tapDialog(R.id.btn_yes);
        // Logging out confirms in a dialog and restarts at the startup activity.
        assertTrue(next() instanceof StartupActivity);
    }

    private static void fillRegistration(Activity reg, String email) throws Exception {
        // A non-null tag on the captcha image means the captcha has loaded, so the answer typed
        // below matches it.
        until(() -> reg.findViewById(R.id.register_image_captcha).getTag() != null);
        type(reg, R.id.register_edit_name, "Ann");
        type(reg, R.id.register_edit_surname, "Test");
        type(reg, R.id.register_edit_email, email);
        type(reg, R.id.register_edit_password, PW);
        type(reg, R.id.register_retype_password, PW);
        // The answer is taken from the server for its most recent captcha.
        type(reg, R.id.register_edit_captcha_code, server.lastCaptchaAnswer());
    }

    /** The labels the side drawer shows. */
    private static List<String> drawer(Activity a) {
        ListView list = a.findViewById(R.id.left_drawer_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built and every text it shows is collected.
            labels.addAll(shown(list.getAdapter().getView(i, null, list)));
        }
        return labels;
    }

    private static void drawerTap(Activity a, int label) throws Exception {
        assertTrue(drawer(a).contains(app().getString(label)));
        // The item's position is its index in the drawer_menu_items array.
        int pos = Arrays.asList(app().getResources().getStringArray(R.array.drawer_menu_items)).indexOf(app().getString(label));
        ListView list = a.findViewById(R.id.left_drawer_list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        run(100);
    }

    private static void pick(Spinner countries, String code) throws Exception {
        for (int i = 0; i < countries.getCount(); i++) {
            // Matches on the locale's country code; if several entries match, the last one stays
            // selected.
            if (((CountryHolder) countries.getItemAtPosition(i)).getLocale().getCountry().equals(code)) {
                countries.setSelection(i);
            }
        }
        // Gives the spinner's selection time to take effect.
        run(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an enabled view, as a finger can. */
    private static void tap(View v) throws Exception {
        // Fails on a disabled view rather than clicking it silently.
        assertTrue(v.isEnabled());
        v.performClick();
        run(100);
    }

    /** Taps the visible view showing this text. */
    private static void tap(Activity a, String label) throws Exception {
        View v = find(a.getWindow().getDecorView(), label);
        // The label is used as the failure message when no view shows it.
        assertTrue(label, v != null);
        tap(v);
    }

    /** The view of the newest showing dialog that has one with this id. */
    private static View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, so a dialog opened on top of another wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i).findViewById(id);
        }
        return null;
    }

    /** Whether a dialog shows with this text (any dialog for 0). */
    private static boolean dialogShows(int text) {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                // Adds one empty entry per showing dialog, so the 0 case counts dialogs that show
                // no text at all.
                texts.add("");
                texts.addAll(shown(d.getWindow().getDecorView()));
            }
        }
        return text == 0 ? !texts.isEmpty() : texts.contains(app().getString(text));
    }

    private static void tapDialog(int id) throws Exception {
        // If no showing dialog has the view, tap receives null and the test ends with a
        // NullPointerException.
        tap(dialogView(id));
    }

    // ---- helpers: the server ----

    private static LocalServer.Mail mail(String to) {
        return server.lastMailTo(to);
    }

    /** Registers over the identity server's API, as the web site does; returns the activation code. */
    private static String registerThroughServer(String email) throws Exception {
        // Gets a captcha id from the server and answers it with the server's known answer.
        String id = json(call("POST", "/identity/api/v1/captcha/receive", null, "{}")).get("id").getAsString();
        crm("POST", "/user/register", null, "email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(PW, "UTF-8") + "&firstname=Ann&lastname=Test&language=en&challenge_field=" + id
                + "&response_field=" + server.captchaAnswer(id));
        return server.lastMailTo(email).code;
    }

    private static String ssid(String email, String password) throws Exception {
        // Logs in through the API and returns the reefssid from the reply.
        return json(crm("POST", "/user/login", null, "email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"))).get("reefssid").getAsString();
    }

    private static String crm(String method, String path, String ssid, String form) throws Exception {
        // Adds the identity API prefix, and sends the session as a reefssid cookie when one is
        // given.
        return call(method, "/identity/api/v1" + path, ssid == null ? null : "reefssid=" + ssid, form);
    }

    private static int status(String method, String path, String cookie, String body) throws Exception {
        // Returns only the HTTP status, for checks where the body does not matter.
        return request(method, path, cookie, body).getResponseCode();
    }

}
