package com.bririvel.gigatag;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvel.g_tag.R;

import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ApiUrl;
import com.bririvel.gigatag.ui.activities.WhatsNewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start and the job tests: the local replacement server behind the
 * ApiUrl setting, a display that draws at 60 Hz, and the system's side of starting what the app
 * starts (activities, started and bound services), with the main looper run in app time.
 */
public abstract class AppHost {

    private static final long FRAME = 16;
    /** Services the system is running, one instance a class as on a phone. */
    private static final Map<Class<?>, Service> RUNNING = new HashMap<>();
    /** The app's classes that keep process state in static fields. */
    private static final String[] PROCESS_STATE = {"db.BleTagsDatabaseWraper", "utils.BluetoothLeWrapper",
            "broadcast.BluetoothLeConnectionService", "utils.SoundPlayerUtility", "utils.SleepModeUtil",
            "utils.NotificationUtils", "utils.BleScanUtility", "utils.LocationUtils", "utils.AirplaneModeUtility",
            "ui.activities.base.BaseActivity", "ui.activities.HomeActivity", "ui.activities.GroupListActivity",
            "ui.activities.LocateTagActivity", "ui.activities.UserProfileActivity",
            "ui.activities.AddNewTagsScanActivity", "ui.activities.popup.PopupActivity"};
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = new LocalServer().start();
        System.setProperty(ApiUrl.SERVER_PROPERTY, server.url());
    }

    /** Robolectric gives each test a new Application and display, but keeps the app's statics. */
    @Before
    public void startHost() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        newProcess();
    }

    /** Lets late network replies land in the test that asked for them. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            run(20);
            Thread.sleep(20);
        }
    }

    /** A new app process: no service runs, the app's singletons, flags and cookies start empty. */
    protected static void newProcess() throws Exception {
        RUNNING.clear();
        new ApiFacade(app()).clearCookies();
        for (String name : PROCESS_STATE) {
            for (Field f : Class.forName("com.bririvel.gigatag." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                            : t == byte.class ? (Object) (byte) 0 : t == AtomicInteger.class ? new AtomicInteger() : null);
                }
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ApiUrl.SERVER_PROPERTY);
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for this much app time, starting the services the app asks for. */
    protected static void run(long millis) throws Exception {
        for (long done = 0; done < millis; done += FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME, millis - done)));
            startServices();
        }
    }

    /** Runs the main looper, giving the network time, until the condition holds (or fails after 10 s). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            run(20);
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Starts an activity as the system does, and runs it until it is drawn. */
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        startServices();
        controller.start().postCreate(null).resume().visible();
        run(100);
        return controller.get();
    }

    /**
     * The next activity the app started, started as the system does; null if it started none.
     * Repeated starts of one activity land as one, as FLAG_ACTIVITY_CLEAR_TOP makes them.
     */
    protected static Activity startNext() throws Exception {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && next.filterEquals(shadowOf(app()).peekNextStartedActivity())) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        return next == null ? null : start(next);
    }

    /** Starts the app from the manifest's MAIN/LAUNCHER activity, as the launcher does. */
    protected static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        launcher.setClassName(app(), app().getPackageManager().queryIntentActivities(launcher, 0)
                .get(0).activityInfo.name);
        return start(launcher);
    }

    /**
     * Follows the activities the app starts from here until none comes within 10 s of app time
     * (the network included), and returns the last one reached.
     */
    protected static Activity follow(Activity current) throws Exception {
        for (int i = 0; i < 100; i++) {
            run(100);
            Thread.sleep(10);
            Activity next = startNext();
            if (next != null) {
                current = next;
                i = 0;
            }
        }
        return current;
    }

    /**
     * Types the credentials on the login screen, taps Log in and follows to the next screen; the
     * What's new pages that the first start of this version shows are skipped.
     */
    protected static Activity logIn(Activity login, String email, String password) throws Exception {
        return skipWhatsNew(submitLogIn(login, email, password));
    }

    protected static Activity submitLogIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edLoginPass)).setText(password);
        login.findViewById(R.id.btnLoginCRM).performClick();
        return follow(login);
    }

    protected static Activity skipWhatsNew(Activity screen) throws Exception {
        if (!(screen instanceof WhatsNewActivity)) {
            return screen;
        }
        screen.findViewById(R.id.page_action).performClick();
        return follow(screen);
    }

    /**
     * One request to the local server as another client would send it: the body goes as JSON when
     * it is an object, else as a form.
     */
    protected static HttpURLConnection request(String method, String path, String cookie, String body)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type",
                    body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** One request that must succeed; returns the Location of a create, else the body. */
    protected static String call(String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection c = request(method, path, cookie, body);
        if (c.getResponseCode() >= 300) throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String location = c.getHeaderField("Location");
            return location != null ? location : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** Every text shown under the view, in screen order. */
    protected static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The visible view under v showing this text, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The message of the dialog showing now, or null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(R.id.message_text);
        return message == null ? null : message.getText().toString();
    }

    private static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = RUNNING.get(cls);
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService(cls, intent).create().get();
                RUNNING.put(cls, service);
            }
            service.onStartCommand(intent, 0, 1);
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls),
                    service.onBind(intent));
        }
    }
}
