/*
 * Drives the SDK end to end under Robolectric: most tests create an account, sign it in over the
 * same HTTP login chain an app uses, hand the session to the wrapper built in Caller.onCreate,
 * call a manager and check both what it emits and what the server then holds. Every SDK request
 * goes through pass, a loopback HttpServer that records method, path and headers into static
 * fields. It forwards each request to the local server unless answer is set, and rewrites server
 * URLs in response bodies so follow-up links still go through it. The helpers await, failure,
 * items and network turn asynchronous observables into lists by polling until they terminate. All
 * state is static and shared by the tests; clear resets answer, sent and the log before each one,
 * while lastHeaders, lastLocation and token just hold the latest values.
 */
package ralnelin.de.bririvel.wrapper;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.bririvel.gigatag.AppHost;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.App;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.Device;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.Location;
import ralnelin.de.bririvel.wrapper.entities.LocationDefinition;
import ralnelin.de.bririvel.wrapper.entities.Profile;
import ralnelin.de.bririvel.wrapper.entities.User;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperBuilder;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManager;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManager;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManager;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.ParameterQueryBuilder;
import ralnelin.de.bririvel.wrapper.modules.event.business.ProjectionQueryBuilder;
import ralnelin.de.bririvel.wrapper.modules.event.business.QueryBuilder;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManager;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryTriggerLocation;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistrationResponse;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManager;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManager;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

import retrofit.RetrofitError;
import rx.Observable;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The backend SDK's public calls as a caller makes them: an app builds the wrapper with
 * GAWrapperBuilder when it starts, hands it the session of the login chain and uses the managers,
 * against the local server. Between the SDK and the server the test puts a small pass-through that
 * stands for the network: it keeps what the SDK sent, can go down (offline) or answer a status
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WrapperJobsTest.Caller.class)
public class WrapperJobsTest extends AppHost {

    /**
     * Every account in these tests gets this password, both when it is created and in the login
     * form sent by cloudSession.
     */
    private static final String PASSWORD = "Abcdef12";
    private static final String USER_AGENT = "WrapperJobsTest/1.0";
    /**
     * Replaced on each netUp; after netDown nothing listens on netPort, so SDK requests fail to
     * connect, which is how the tests put the SDK offline.
     */
    private static HttpServer net;
    /**
     * Stays 0 until the first netUp binds an ephemeral port and stores it; later netUp calls bind
     * that same port, so the URL the wrapper got in onCreate stays valid.
     */
    private static int netPort;
    /**
     * Volatile because pass reads it on the network's handler threads while tests set it on the
     * test thread; tests that set it put it back to 0 themselves.
     */
    private static volatile int answer; // a status the network answers by itself; 0 passes on
    /**
     * Entries have the form "METHOD URI", such as "GET /v1/users/" followed by the oid; a
     * copy-on-write list because handler threads append while the test thread reads.
     */
    private static final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Holds only the headers of the most recent request, so an assertion on it checks whatever the
     * SDK sent last.
     */
    private static volatile Headers lastHeaders;
    /**
     * Location header of the most recent forwarded response that had one; clear does not reset it.
     */
    private static volatile String lastLocation;
    /**
     * Session token of the last signIn, which onServer uses to read the server as that user.
     */
    private static String token;

    /** An app using the SDK: builds the wrapper at start with every builder setting. */
    public static class Caller extends Application implements HasGAWrapper {
        private GAWrapper wrapper;

        @Override
        public void onCreate() {
            super.onCreate();
            // The base URL points at the pass-through, not at the local server, so every SDK
            // request is recorded; startNetwork must already have bound netPort when Robolectric
            // creates this application.
            wrapper = GAWrapperBuilder.get().withUrl(netUrl() + "/v1/")
                    .withBasicAuth("sdk-user", "sdk-secret").withUserAgent(USER_AGENT)
                    .setLogLevel(AppLog.LogLevel.INFO).init(this);
        }

        @Override
        public GAWrapper getGAWrapper() {
            return wrapper;
        }
    }

    @BeforeClass
    public static void startNetwork() throws IOException {
        netUp();
    }

    @AfterClass
    public static void stopNetwork() {
        net.stop(0);
    }

    @Before
    public void clear() {
        answer = 0;
        sent.clear();
        // failedRuns and the log-level check in s1 count ShadowLog entries, so entries from
        // earlier tests must not remain.
        ShadowLog.clear();
    }

    // ---- S1: initialise and configure ----

    @Test
    public void s1BuilderSettingsShapeEveryRequest() throws Exception {
        // A builder with no URL must refuse init with IllegalStateException; fail runs only if
        // init returns normally.
        try {
            GAWrapperBuilder.get().init(app());
            fail("a wrapper without URL");
        } catch (IllegalStateException expected) {
        }
        // newUser ends in setAuthToken, which fetches the user; s[1] is the oid, so the SDK's
        // request shows up in sent as a GET on that user.
        String[] s = newUser("s1@example.org");
        assertTrue(sent.contains("GET /v1/users/" + s[1]));
        // lastHeaders here are those of the SDK's last request during sign-in: the session goes in
        // a cookie, alongside the builder's credentials and user agent.
        assertEquals("GSESS=" + s[0], lastHeaders.getFirst("Cookie"));
        // HTTP Basic credentials are the standard Base64 of "user:secret".
        assertEquals("Basic " + Base64.getEncoder().encodeToString("sdk-user:sdk-secret".getBytes(UTF_8)),
                lastHeaders.getFirst("Authorization"));
        assertEquals(USER_AGENT, lastHeaders.getFirst("User-Agent"));
        // With the log level at INFO, no GAWrapper entry may be VERBOSE or DEBUG, whose Log
        // constants are below INFO.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAWrapper")) {
            assertTrue(item.msg, item.type >= Log.INFO);
        }
    }

    // ---- S2: session, auth failures, logout, terminate, users ----

    @Test
    public void s2SessionAndUserCalls() throws Exception {
        String[] s = newUser("s2@example.org");
        UserManager users = wrapper().getUserManager();
        // A read emits the cached copy first and then the network's; the first item must come from
        // the cache.
        List<WrapperResponse<User>> current = await(users.getCurrentUser());
        assertTrue(current.get(0).isFromCache());
        User me = network(current);
        assertEquals("Kim", me.getNickname());

        me.setNickname("Kimmy");
        assertEquals(true, await(users.update(me)).get(0));
        assertEquals("Kimmy", network(await(users.get(s[1]))).getNickname());

        // Opens a second session of the same account outside the wrapper, so its fate can be
        // checked separately from the wrapper's.
        String other = cloudSession("s2@example.org")[0];
        // Ending the other GTAG sessions leaves the wrapper's session working (checked below with
        // 200) and expires the other one with a forciblyExpired 401.
        await(users.invalidateOtherSessions(AppType.GTAG));
        assertEquals("401 {\"forciblyExpired\":true}", http("GET", "/v1/profile/", "GSESS=" + other, null));
        assertTrue(http("GET", "/v1/profile/", "GSESS=" + s[0], null).startsWith("200"));

        // Deleting the account also ends the wrapper's own session, which the next direct request
        // shows as a 401.
        assertEquals(true, await(users.delete(s[1])).get(0));
        assertTrue(http("GET", "/v1/profile/", "GSESS=" + s[0], null).startsWith("401"));
    }

    @Test
    public void s2LogOutAndTerminate() throws Exception {
        // Subscribes before logout so the AuthErrorEvent that logout leads to is captured.
        List<AuthErrorEvent> failures = authFailures();
        newUser("out@example.org");
        GTagManager tags = wrapper().getGTagManager();
        await(tags.create(tag("Keys", "00:11:22:33:02:01")));
        assertEquals(1, network(await(tags.getAll())).size());

        wrapper().logout();
        // first() takes only the cached emission; after logout that list is empty although the tag
        // still exists on the server.
        assertTrue(await(tags.getAll().first()).get(0).getEntitity().isEmpty());
        // Without a session the user read fails with IllegalStateException; the AuthErrorEvent
        // arrives asynchronously, hence the polling until below.
        assertTrue(failure(wrapper().getUserManager().getCurrentUser()) instanceof IllegalStateException);
        until(() -> !failures.isEmpty());

        signIn("out@example.org");
        // After terminate, the event created next must never reach the server, not even after the
        // connectivity broadcast that normally restarts the upload.
        wrapper().terminate();
        await(wrapper().getEventManager().create(event(Event.EventType.CONX_LOST, 1)));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives any pending upload about a second (50 rounds with 20 ms sleeps) before checking
        // that nothing arrived.
        for (int i = 0; i < 50; i++) {
            run(20);
            Thread.sleep(20);
        }
        // onServer reads with the token of the signIn just above.
        assertFalse(onServer("/v1/events/").contains("conx_lost"));
    }

    /** Rule: a 401 from the backend reaches the caller as an AuthErrorEvent. */
    @Test
    public void unauthorisedPublishesAuthErrorEvent() throws Exception {
        List<AuthErrorEvent> failures = authFailures();
        newUser("auth@example.org");
        // The wrapper still holds its session, but the server has expired it, so the next call
        // meets a 401.
        endSessionElsewhere("auth@example.org");
        Throwable t = failure(wrapper().getProfileManager().get());
        // status pulls the HTTP status out of the RetrofitError.
        assertEquals(Integer.valueOf(401), status(t));
        until(() -> !failures.isEmpty());
        assertTrue(failures.get(0).isForciblyExpired());
    }

    // ---- S3: tags ----

    @Test
    public void s3ManageTags() throws Exception {
        newUser("s3@example.org");
        GTagManager tags = wrapper().getGTagManager();
        // create emits a single item, the new tag's id.
        long id = await(tags.create(tag("Keys", "00:11:22:33:03:01"))).get(0);

        // Right after create the cached part is empty: creating a tag alone does not fill the
        // cache.
        List<ListWrapperResponse<GTag>> all = await(tags.getAll());
        assertTrue(all.get(0).isFromCache());
        assertTrue(all.get(0).getEntitity().isEmpty());
        GTag keys = network(all).get(0);
        assertEquals(id, keys.getGTagId());
        assertEquals("00:11:22:33:03:01", keys.getgTagDefinition().getBdAddr());

        keys.setFriendlyName("Car keys");
        assertEquals(true, await(tags.update(keys)).get(0));
        // The update reached the server, but the cached copy still carries the name from the
        // earlier read, so the two emissions differ.
        List<WrapperResponse<GTag>> one = await(tags.get(id));
        assertEquals("Keys", one.get(0).getEntitity().getFriendlyName());
        assertEquals("Car keys", network(one).getFriendlyName());

        assertEquals(true, await(tags.delete(id)).get(0));
        assertTrue(network(await(tags.getAll())).isEmpty());
    }

    /** Rule: reads give the cached copy first, then the network's; offline the cached one stays. */
    @Test
    public void cacheFirstThenNetwork() throws Exception {
        newUser("cache@example.org");
        GTagManager tags = wrapper().getGTagManager();
        long id = await(tags.create(tag("Bike", "00:11:22:33:0c:01"))).get(0);
        // Nothing is cached for this id yet, so the first item is already the network's; this read
        // fills the cache used offline below.
        assertFalse(await(tags.get(id)).get(0).isFromCache());
        netDown();
        try {
            Throwable[] error = {null};
            // items is used instead of await because the offline read ends in an error after the
            // cached copy is emitted.
            List<WrapperResponse<GTag>> offline = items(tags.get(id), error);
            assertEquals(1, offline.size());
            assertTrue(offline.get(0).isFromCache());
            assertEquals("Bike", offline.get(0).getEntitity().getFriendlyName());
            // An offline failure carries no HTTP response, so status gives null rather than a
            // code.
            assertNull(status(error[0]));
        } finally {
            // The network is brought back in finally because net is shared by all later tests.
            netUp();
        }
    }

    // ---- S4: discoveries ----

    @Test
    public void s4ReportDiscoveries() throws Exception {
        newUser("s4@example.org");
        GTagManager tags = wrapper().getGTagManager();
        GTag bag = tag("Bag", "00:11:22:33:04:01");
        // The tag is marked lost before create, so the server answers a sighting of it with a
        // location request.
        bag.setIsLost(true);
        long id = await(tags.create(bag)).get(0);

        List<LocationRegistrationResponse> reply =
                await(tags.postDiscoveries(7, seen("00:11:22:33:04:01", false))).get(0);
        assertEquals("00:11:22:33:04:01", reply.get(0).getLocation().getBdAddr());
        assertTrue(reply.get(0).getLocation().isRequestFine());

        // A fine sighting of the lost tag becomes its most recent position: seen always reports
        // latitude 52.5.
        await(tags.postDiscoveries(7, seen("00:11:22:33:04:01", true)));
        assertEquals(52.5, network(await(tags.get(id))).getMostRecentConnectionLostAt().getLatitude(), 1e-9);
        // Called with no new registrations, postDiscoveries only flushes the queue; an empty reply
        // means nothing was left queued.
        assertTrue(await(tags.postDiscoveries(7)).get(0).isEmpty());
    }

    /** Rule: queued discoveries stay on 401 and offline, and are dropped on other errors. */
    @Test
    public void discoveriesKeptOn401AndOfflineDroppedOnOtherErrors() throws Exception {
        newUser("disc@example.org");
        GTagManager tags = wrapper().getGTagManager();
        netDown();
        try {
            // Offline the post fails without an HTTP status, and the registration stays queued.
            assertNull(status(failure(tags.postDiscoveries(7, seen("00:11:22:33:0d:01", false)))));
        } finally {
            netUp();
        }
        endSessionElsewhere("disc@example.org");
        // A 401 also leaves the registration in the queue, so after signing in again a bare flush
        // sends both (0d:01 and 0d:02), giving two replies.
        assertEquals(Integer.valueOf(401), status(failure(tags.postDiscoveries(7, seen("00:11:22:33:0d:02", false)))));
        signIn("disc@example.org");
        assertEquals(2, await(tags.postDiscoveries(7)).get(0).size());

        // pass answers 400 itself without forwarding; that registration is dropped, so the
        // following flush sends nothing.
        answer = 400;
        assertEquals(Integer.valueOf(400), status(failure(tags.postDiscoveries(7, seen("00:11:22:33:0d:03", false)))));
        answer = 0;
        assertTrue(await(tags.postDiscoveries(7)).get(0).isEmpty());
    }

    // ---- S5: circles ----

    @Test
    public void s5ShareThroughCircles() throws Exception {
        // The invitee's account exists but is not signed in; the invitation goes to its mail
        // address and shows up as pending.
        server.createAccount("s5b@example.org", PASSWORD, "Bo", "Test");
        newUser("s5a@example.org");
        CircleManager circles = wrapper().getCircleManager();
        Circle family = new Circle();
        family.setFriendlyName("Family");
        long id = await(circles.create(family)).get(0);

        Circle got = network(await(circles.getAll())).get(0);
        assertEquals(id, got.getCircleId());
        got.setFriendlyName("Home");
        assertEquals(true, await(circles.update(got)).get(0));
        assertEquals(true, await(circles.inviteToCircle(id, "s5b@example.org")).get(0));
        assertEquals(Collections.singletonList("s5b@example.org"), network(await(circles.get(id))).getPendingMail());

        wrapper().logout();
        // The same CircleManager instance, fetched before logout, serves the new session of the
        // invitee.
        signIn("s5b@example.org");
        // The invitee sees the circle, under its new name, through the GME type filter before
        // joining.
        assertEquals("Home", network(await(circles.getAllForType(AppType.GME))).get(0).getFriendlyName());
        assertEquals(true, await(circles.join(id)).get(0));
        assertEquals(1, network(await(circles.get(id))).getMembers().size());
        assertEquals(true, await(circles.delete(id)).get(0));
        assertTrue(network(await(circles.getAll())).isEmpty());
    }

    // ---- S6: events ----

    @Test
    public void s6RecordAndQueryEvents() throws Exception {
        newUser("s6@example.org");
        long tagId = await(wrapper().getGTagManager().create(tag("Wallet", "00:11:22:33:06:01"))).get(0);
        EventManager events = wrapper().getEventManager();
        await(events.create(event(Event.EventType.PUSH_LOC, 0)));
        await(events.create(event(Event.EventType.CONX_LOST, tagId)));
        // Events are uploaded in the background; polling until every cached event has a server id
        // ensures both are on the server before querying.
        until(WrapperJobsTest::allEventsSent);

        // Filters by event type and tag, ascending, first page of up to ten; the last emission is
        // the network's.
        List<ListWrapperResponse<Event>> lost = await(events.getAll(new ParameterQueryBuilder()
                .addType(Event.EventType.CONX_LOST).setGtagId(tagId)
                .setSortType(QueryBuilder.SortType.ASCENDING).setSize(10).setPage(0).build()));
        Event sentEvent = network(lost).get(0);
        assertEquals(1, network(lost).size());
        assertEquals(Event.EventType.CONX_LOST, sentEvent.getType());
        // The cached list already holds the uploaded event with the same server id as the
        // network's.
        assertEquals(sentEvent.getEventId(), lost.get(0).getEntitity().get(0).getEventId());
        assertEquals(Event.EventType.CONX_LOST, network(await(events.get(sentEvent.getEventId()))).getType());

        assertEquals(Event.EventType.CONX_LOST, network(await(events.getAll(
                new ProjectionQueryBuilder().setGtagId(tagId).build()))).get(0).getType());
        assertEquals(Event.EventType.PUSH_LOC, network(await(events.getAll(
                new ProjectionQueryBuilder().build()))).get(0).getType());

        assertEquals(true, await(events.delete(sentEvent.getEventId())).get(0));
        // The server list is read directly, where event types appear in lower case, as in
        // "conx_lost".
        assertFalse(onServer("/v1/events/").contains("conx_lost"));
    }

    /** Rule: an event whose upload gets a 401 is kept and sent later; other errors drop it. */
    @Test
    public void eventsKeptOn401DroppedOnOtherErrors() throws Exception {
        newUser("ev@example.org");
        EventManager events = wrapper().getEventManager();
        // The session is ended first, so the background upload of the next event meets a 401.
        endSessionElsewhere("ev@example.org");
        // Failed runs are counted against a baseline because log entries accumulate during the
        // test.
        int runs = failedRuns();
        await(events.create(event(Event.EventType.CONX_EST, 0)));
        until(() -> failedRuns() > runs);
        // The event meeting the 401 stays cached without a server id.
        assertNull(cachedEvents().get(0).getEventId());

        signIn("ev@example.org");
        // A new event after signing in again starts an upload that also sends the kept CONX_EST
        // event.
        await(events.create(event(Event.EventType.PUSH_LOC, 0)));
        until(WrapperJobsTest::allEventsSent);
        assertTrue(onServer("/v1/events/").contains("conx_est"));
        // pass answers 400 to the next upload without forwarding it.
        answer = 400;
        int runs2 = failedRuns();
        await(events.create(event(Event.EventType.CONX_LOST, 0)));
        until(() -> failedRuns() > runs2);
        answer = 0;
        // Only the two events sent earlier remain cached; the one that met 400 is not kept, so
        // every remaining one has an id.
        assertEquals(2, cachedEvents().size());
        assertTrue(allEventsSent());
    }

    // ---- S7: locations ----

    @Test
    public void s7ManageLocations() throws Exception {
        newUser("s7@example.org");
        LocationManager places = wrapper().getLocationManager();
        LocationDefinition definition = new LocationDefinition();
        definition.setType(LocDefType.GTAG);
        Location home = new Location();
        home.setFriendlyName("Home");
        home.setLocationDefinition(definition);
        // The location belongs to no circles; an empty list is set rather than leaving the field
        // unset.
        home.setCircles(new ArrayList<Long>());
        long id = await(places.create(home)).get(0);

        Location got = network(await(places.getAll(LocDefType.GTAG))).get(0);
        assertEquals(id, got.getLocationId());
        // The cache-only read emits exactly one item, already holding the location filled in by
        // the network read above.
        List<ListWrapperResponse<Location>> cacheOnly = await(places.getAll(true));
        assertEquals(1, cacheOnly.size());
        assertEquals(id, cacheOnly.get(0).getEntitity().get(0).getLocationId());

        got.setFriendlyName("Office");
        assertEquals(true, await(places.update(got)).get(0));
        assertEquals("Office", network(await(places.get(id))).getFriendlyName());
        // The cache-only get sees "Office" because the network read just before refreshed the
        // cached copy.
        assertEquals("Office", await(places.get(id, true)).get(0).getEntitity().getFriendlyName());
        assertEquals(true, await(places.delete(id)).get(0));
        assertTrue(network(await(places.getAll())).isEmpty());
    }

    // ---- S8: devices and app instances ----

    @Test
    public void s8RegisterDevicesAndAppInstances() throws Exception {
        newUser("s8@example.org");
        DeviceManager devices = wrapper().getDeviceManager();
        AppInstanceManager instances = wrapper().getAppInstanceManager();
        Device phone = new Device();
        phone.setFriendlyName("Your Device");
        phone.setManufacturerDeviceName("robolectric");
        phone.setOsVersion("35");
        phone.setLanguage("en");
        long devId = await(devices.create(phone)).get(0);

        Device got = network(await(devices.get(devId)));
        assertEquals("Your Device", got.getFriendlyName());
        got.setFriendlyName("Kim's phone");
        assertEquals(true, await(devices.update(got)).get(0));
        assertEquals("Kim's phone", network(await(devices.getAll())).get(0).getFriendlyName());

        AppInstance app = new AppInstance();
        app.setAppType(AppType.GTAG);
        app.setAppVersion("1.0");
        app.setGooglePushRegistrationID("push-1");
        app.setLanguage("en");
        // App instances live under a device, so create, get, update and delete all take devId as
        // well.
        long appId = await(instances.create(app, devId)).get(0);
        AppInstance gotApp = network(await(instances.get(appId, devId)));
        assertEquals(devId, gotApp.getDevId());
        gotApp.setAppVersion("1.1");
        assertEquals(true, await(instances.update(gotApp, devId)).get(0));
        assertEquals("1.1", network(await(instances.getAllForDevice(devId))).get(0).getAppVersion());
        assertEquals(appId, network(await(instances.getAll())).get(0).getAppInstanceId());

        // The instance is deleted before its device.
        assertEquals(true, await(instances.delete(appId, devId)).get(0));
        assertTrue(network(await(instances.getAll())).isEmpty());
        assertEquals(true, await(devices.delete(devId)).get(0));
        assertTrue(network(await(devices.getAll())).isEmpty());
    }

    /** Rule: create emits the id from the Location header, and fails when the header is missing. */
    @Test
    public void createReadsIdFromLocationHeader() throws Exception {
        newUser("loc@example.org");
        long id = await(wrapper().getCircleManager().create(circle("Friends"))).get(0);
        // The id that create emitted is the last path segment of the Location header the server
        // returned.
        assertTrue(lastLocation, lastLocation.endsWith("/circles/" + id));
        // pass answers 201 with no body and no Location header, so create has no id to read and
        // fails with a NullPointerException.
        answer = 201;
        assertTrue(failure(wrapper().getCircleManager().create(circle("Team"))) instanceof NullPointerException);
    }

    // ---- S9: apps ----

    @Test
    public void s9ManageApps() throws Exception {
        newUser("s9@example.org");
        AppManager apps = wrapper().getAppManager();
        App app = new App();
        app.setAppType(AppType.GTAG);
        app.setEmail("s9@example.org");
        long id = await(apps.create(app)).get(0);

        App got = network(await(apps.get(id)));
        assertEquals(AppType.GTAG, got.getAppType());
        got.setEmail("s9-new@example.org");
        got.setIsEmailActive(true);
        assertEquals(true, await(apps.update(got)).get(0));
        App updated = network(await(apps.getAll())).get(0);
        assertEquals("s9-new@example.org", updated.getEmail());
        assertTrue(updated.isEmailActive());
        assertEquals(true, await(apps.delete(id)).get(0));
        assertTrue(network(await(apps.getAll())).isEmpty());
    }

    // ---- S10: profile ----

    @Test
    public void s10ReadAndUpdateProfile() throws Exception {
        newUser("s10@example.org");
        ProfileManager profiles = wrapper().getProfileManager();
        List<WrapperResponse<Profile>> first = await(profiles.get());
        assertEquals(1, first.size());
        Profile profile = network(first);
        assertFalse(profile.isEmailActive());
        profile.setIsEmailActive(true);
        assertEquals(true, await(profiles.update(profile)).get(0));
        List<WrapperResponse<Profile>> again = await(profiles.get());
        // The update reached the server, but the cached copy still holds the old value until the
        // network emission replaces it.
        assertFalse(again.get(0).getEntitity().isEmailActive());
        assertTrue(network(again).isEmailActive());
    }

    // ---- S11: cache limit, connectivity ----

    @Test
    public void s11ConnectivityBroadcastRestartsUpload() throws Exception {
        newUser("s11@example.org");
        // The cache limit is set before the event is queued, so the upload and restart below run
        // with it.
        wrapper().setCacheLimit(1);
        int runs = failedRuns();
        netDown();
        try {
            await(wrapper().getEventManager().create(event(Event.EventType.CONX_LOST, 0)));
            // The upload run fails while the network is down, leaving the event cached without a
            // server id.
            until(() -> failedRuns() > runs);
        } finally {
            netUp();
        }
        assertNull(cachedEvents().get(0).getEventId());
        // The connectivity broadcast restarts the upload, now with the network back, until the
        // event has a server id.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(WrapperJobsTest::allEventsSent);
        assertTrue(onServer("/v1/events/").contains("conx_lost"));
    }

    // ---- the caller's side ----

    private static GAWrapper wrapper() {
        // The wrapper is the one the application built in Caller.onCreate, reached through
        // HasGAWrapper.
        return ((HasGAWrapper) app()).getGAWrapper();
    }

    /** Creates the account, logs it in and hands the session to the wrapper: {token, oid}. */
    private static String[] newUser(String email) throws Exception {
        // Every account gets the nickname "Kim", which s2 checks through the current user.
        server.createAccount(email, PASSWORD, "Kim", "Test");
        return signIn(email);
    }

    private static String[] signIn(String email) throws Exception {
        String[] s = cloudSession(email);
        // setAuthToken emits the signed-in user; its oid must match the one the login chain
        // returned.
        User user = await(wrapper().setAuthToken(s[0], s[1])).get(0);
        assertEquals(s[1], user.getOid());
        // Remembered for onServer, so direct reads act as the account signed in last.
        token = s[0];
        return s;
    }

    /** The app's login chain over HTTP: CRM /login, then cloud /begin; gives {token, oid}. */
    private static String[] cloudSession(String email) throws Exception {
        // The login answers JSON holding a reefssid, which /v1/begin takes as a cookie and
        // exchanges for the cloud token and oid.
        String ssid = json(call("POST", "/identity/api/v1/user/login", null,
                "email=" + email + "&password=" + PASSWORD)).get("reefssid").getAsString();
        JsonObject who = json(call("GET", "/v1/begin?op=bririvel", "reefssid=" + ssid, null));
        return new String[] {who.get("token").getAsString(), who.get("oid").getAsString()};
    }

    /** Another session of the account invalidates the others, the wrapper's included. */
    private static void endSessionElsewhere(String email) throws Exception {
        String other = cloudSession(email)[0];
        // Ending GTAG sessions from a fresh session expires all the others, including the one the
        // wrapper holds.
        assertTrue(http("DELETE", "/v1/sessions", "GSESS=" + other, "{\"apptype\":\"gtag\"}").startsWith("200"));
    }

    private static String onServer(String path) throws IOException {
        return http("GET", path, "GSESS=" + token, null);
    }

    private static List<AuthErrorEvent> authFailures() {
        List<AuthErrorEvent> failures = new CopyOnWriteArrayList<>();
        // The subscription stays for the rest of the test; events may arrive on another thread,
        // hence the copy-on-write list.
        wrapper().getAuthenticationFailedObservable().subscribe(failures::add);
        return failures;
    }

    /** The events in cache.db (the cached part of an unfiltered query). */
    private static List<Event> cachedEvents() {
        // toBlocking().first() takes only the cached emission and does not wait for the network's.
        return wrapper().getEventManager().getAll(new ParameterQueryBuilder().build()).toBlocking().first()
                .getEntitity();
    }

    /** Every cached event has the id the server gave it. */
    private static boolean allEventsSent() {
        // An empty cache counts as all sent.
        for (Event event : cachedEvents()) {
            if (event.getEventId() == null) {
                return false;
            }
        }
        return true;
    }

    /** Upload runs that ended on a failure, as the sync logs them. */
    private static int failedRuns() {
        int n = 0;
        // Each "END PROCESSING" entry under the sync tag counts as one run; callers compare
        // against a count taken before acting.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SyncManager]")) {
            if (item.msg.contains("END PROCESSING")) n++;
        }
        return n;
    }

    /**
     * Builds an unsaved tag of type GTAG with the given hardware address and a fixed "round"
     * variant.
     */
    private static GTag tag(String name, String bdAddr) {
        GTagDefinition definition = new GTagDefinition();
        definition.setType(LocDefType.GTAG);
        definition.setBdAddr(bdAddr);
        definition.setVariant("round");
        GTag tag = new GTag();
        tag.setFriendlyName(name);
        tag.setgTagDefinition(definition);
        return tag;
    }

    private static Circle circle(String name) {
        Circle circle = new Circle();
        circle.setFriendlyName(name);
        return circle;
    }

    private static LocationRegistration seen(String bdAddr, boolean fine) {
        // Fixed sighting at latitude 52.5 and longitude 13.25 with accuracy 8; fine chooses a fine
        // or coarse sighting.
        return new LocationRegistration(new DiscoveryTriggerLocation(13.25, 52.5, 8, fine, bdAddr), new Date());
    }

    private static Event event(Event.EventType type, long tagId) {
        LocationGtagVal at = new LocationGtagVal();
        at.setType(LocDefType.GTAG);
        // A tag id of 0 is used for events that the tests do not tie to a created tag.
        at.setgTagId(tagId);
        at.setLatitude(52.5);
        at.setLongitude(13.25);
        at.setAccuracy(8);
        at.setBdAddress("00:11:22:33:44:55");
        at.setIsFine(true);
        at.setFriendlyName("Wallet");
        Event event = new Event();
        event.setType(type);
        event.setLocation(at);
        event.setOriginDevice(7);
        event.setRegistrationDate(new Date());
        return event;
    }

    // ---- observables ----

    /** Subscribes, runs the main looper until the observable ends and returns its items. */
    private static <T> List<T> await(Observable<T> observable) throws Exception {
        // The error is captured through an array so the lambda in items can set it.
        Throwable[] error = {null};
        List<T> items = items(observable, error);
        if (error[0] != null) {
            // Wraps the observable's error, so a failing call shows its cause in the test report.
            throw new AssertionError("the call failed", error[0]);
        }
        return items;
    }

    private static Throwable failure(Observable<?> observable) throws Exception {
        Throwable[] error = {null};
        items(observable, error);
        // A call that completes normally makes this assertion fail.
        assertNotNull("the call did not fail", error[0]);
        return error[0];
    }

    private static <T> List<T> items(Observable<T> observable, Throwable[] error) throws Exception {
        List<T> items = new CopyOnWriteArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        // Either terminal signal sets done, and until polls it, so the list is complete when items
        // returns.
        observable.subscribe(items::add, e -> {
            error[0] = e;
            done.set(true);
        }, () -> done.set(true));
        until(done::get);
        return items;
    }

    /** The network's answer: the last item of a read, which must not come from the cache. */
    private static <T> T network(List<? extends WrapperResponse<T>> items) {
        // Takes the last emission; an empty list throws here before any assertion runs.
        WrapperResponse<T> last = items.get(items.size() - 1);
        assertFalse(last.isFromCache());
        return last.getEntitity();
    }

    private static Integer status(Throwable e) {
        // Gives null for anything that is not a RetrofitError with a response, such as an offline
        // failure.
        return e instanceof RetrofitError && ((RetrofitError) e).getResponse() != null
                ? ((RetrofitError) e).getResponse().getStatus() : null;
    }

    // ---- HTTP ----

    /** A request straight to the local server; gives "status body". */
    private static String http(String method, String path, String cookie, String body) throws IOException {
        HttpURLConnection c = request(method, path, cookie, body);
        // The error stream serves statuses of 400 and above and can be null, in which case the
        // body part is empty.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // Gives a string such as "401 " followed by the body, which lets tests compare or check
        // the prefix.
        return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), UTF_8));
    }

    private static String netUrl() {
        return "http://127.0.0.1:" + netPort;
    }

    /** The network between the SDK and the local server comes up (again on the same port). */
    private static void netUp() throws IOException {
        // On the first call netPort is 0, so the system picks a free port; later calls rebind that
        // port.
        net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), netPort), 0);
        netPort = net.getAddress().getPort();
        // Daemon threads, so handler threads never keep the JVM alive after the tests.
        net.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "network");
            t.setDaemon(true);
            return t;
        }));
        // A single context on "/" sends every path to pass.
        net.createContext("/", WrapperJobsTest::pass);
        net.start();
    }

    private static void netDown() {
        // stop(0) closes at once without waiting for exchanges in progress.
        net.stop(0);
    }

    /** Passes a request on to the local server (or answers the set status) and keeps what was sent. */
    private static void pass(HttpExchange ex) throws IOException {
        // The request is recorded before the forced-status check, so even requests answered by
        // pass itself appear in sent.
        sent.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        lastHeaders = ex.getRequestHeaders();
        // The request body can be read only once, so it is buffered before forwarding.
        byte[] body = ex.getRequestBody().readAllBytes();
        // answer is read once, so a test changing it mid-request cannot mix a forced status with a
        // forwarded body.
        int status = answer;
        byte[] out = new byte[0];
        if (status == 0) {
            // Forwards the same path and query to the local server with the same method.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // Only these three headers are copied; the others, such as Authorization and
            // User-Agent, stop here, where lastHeaders records them.
            for (String h : new String[] {"Cookie", "Content-Type", "Accept"}) {
                if (ex.getRequestHeaders().containsKey(h)) {
                    c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                }
            }
            // Output is enabled only when there is a body to send.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            // getResponseCode sends the request and waits for the server's answer.
            status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                // Server URLs in the body are rewritten to the pass-through's URL, so links the
                // SDK follows come back through pass.
                out = new String(in.readAllBytes(), UTF_8).replace(server.url(), netUrl()).getBytes(UTF_8);
            }
            // The Location header is passed on unchanged; the test on it checks only its ending.
            if (c.getHeaderField("Location") != null) {
                lastLocation = c.getHeaderField("Location");
                ex.getResponseHeaders().set("Location", lastLocation);
            }
        }
        // A JSON content type is set only when there is a body.
        if (out.length > 0) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
