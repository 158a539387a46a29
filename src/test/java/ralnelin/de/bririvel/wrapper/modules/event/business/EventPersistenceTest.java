/*
 * Robolectric tests that save Event objects through EventPersistence into the SQLite database that
 * CupboardSQLiteHelper opens on the Robolectric application, then read them back. Each test gets a
 * new persistence from persistence() and builds its events with event(), so events differ only in
 * id, tag id and the friendly name derived from it. A round trip counts as correct only when the
 * Gson JSON of the loaded event equals that of the saved one, so every serialised field, the
 * nested location included, must come back unchanged. One further test checks only that
 * GAWrapperBuilder.init returns a wrapper with both managers set.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperBuilder;

/** Events in cache.db: location in location$ columns, and the query for events not yet sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPersistenceTest {

    /**
     * Turns saved and loaded events into JSON strings so the assertions compare their serialised
     * field values.
     */
    private final Gson gson = new Gson();

    private EventPersistence persistence() {
        EventPersistence persistence = new EventPersistence();
        // The helper is set on the field before any save or get, so every call in a test goes to
        // the database opened for the Robolectric application.
        persistence.mHelper = new CupboardSQLiteHelper(RuntimeEnvironment.getApplication());
        return persistence;
    }

    /**
     * Builds a GTAG location with fixed coordinates and tag data inside a CONX_LOST event; only
     * eventId and gtagId vary, for example gtagId 5 gives the friendly name "Keys 5".
     */
    private static Event event(Long eventId, long gtagId) {
        LocationGtagVal location = new LocationGtagVal();
        location.setType(LocDefType.GTAG);
        location.setgTagId(gtagId);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        location.setAccuracy(12.5);
        location.setBdAddress("00:11:22:33:44:55");
        location.setIsFine(true);
        location.setTagBatteryDate(80);
        location.setFriendlyName("Keys " + gtagId);
        Event event = new Event();
        event.setEventId(eventId);
        event.setType(Event.EventType.CONX_LOST);
        event.setOid("user-1");
        // A fixed timestamp keeps the date in the saved and loaded JSON equal.
        event.setRegistrationDate(new Date(1456833600000L));
        event.setOriginDevice(7);
        event.setLocation(location);
        return event;
    }

    @Test
    public void initBuildsTheComponent() {
        // The test checks only that both managers are non-null after init; it saves and reads no
        // event.
        GAWrapper wrapper = GAWrapperBuilder.get().withUrl("http://127.0.0.1:1/")
                .init(RuntimeEnvironment.getApplication());
        assertNotNull(wrapper.getEventManager());
        assertNotNull(wrapper.getUserManager());
    }

    @Test
    public void eventAndLocationReadBackByIdAndByGtag() {
        EventPersistence persistence = persistence();
        Event saved = event(42L, 5);
        persistence.save(saved);
        // The second event with tag 6 gives the tag query something to exclude: querying gtagId 5
        // must return one event, not two.
        persistence.save(event(43L, 6));

        // get takes the id as the int 42, the same value as the Long 42L set on the event.
        assertEquals(gson.toJson(saved), gson.toJson(persistence.get(42)));
        EventQuery query = new EventQuery();
        query.gtagId = 5;
        List<Event> byGtag = persistence.getAll(query);
        assertEquals(1, byGtag.size());
        assertEquals(gson.toJson(saved), gson.toJson(byGtag.get(0)));
    }

    @Test
    public void onlyEventsWithoutServerIdAreUnsent() {
        EventPersistence persistence = persistence();
        persistence.save(event(42L, 5));
        // Going by the test name, the null event id marks this event as unsent, while event 42 has
        // an id and must not appear in getAllNotSynced.
        Event unsent = event(null, 6);
        persistence.save(unsent);

        List<Event> list = persistence.getAllNotSynced();
        assertEquals(1, list.size());
        assertEquals(gson.toJson(unsent), gson.toJson(list.get(0)));
    }
}
