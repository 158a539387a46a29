/*
 * Checks the Gson from PersistenceModule.provideGson on Date: it writes UTC with milliseconds and
 * a Z suffix, reads Z, ±hh:mm and ±hhmm offsets with any fraction length, and keeps null as JSON
 * null.
 */
package ralnelin.de.bririvel.wrapper.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Date;

import org.junit.Test;

import ralnelin.de.bririvel.wrapper.dagger.modules.PersistenceModule;

/** The wrapper's own Gson: dates on the wire are ISO-8601. */
public class DateTypeAdapterISO8601Test {

    private final Gson gson = new PersistenceModule().provideGson();
    private static final long NOON_UTC = 1456833600123L; // 2016-03-01T12:00:00.123Z

    @Test
    public void writesUtcWithMillis() {
        assertEquals("\"2016-03-01T12:00:00.123Z\"", gson.toJson(new Date(NOON_UTC)));
    }

    @Test
    public void readsZoneAndFractionVariants() {
        assertEquals(NOON_UTC, gson.fromJson("\"2016-03-01T12:00:00.123Z\"", Date.class).getTime());
        // 13:00 at +01:00 is 12:00 UTC.
        assertEquals(NOON_UTC, gson.fromJson("\"2016-03-01T13:00:00.123+01:00\"", Date.class).getTime());
        // Six fraction digits keep only the milliseconds, and 07:00 at -0500, an offset without a
        // colon, is 12:00 UTC.
        assertEquals(NOON_UTC, gson.fromJson("\"2016-03-01T07:00:00.123456-0500\"", Date.class).getTime());
        // Without a fraction the milliseconds are zero, so the instant is 123 ms earlier.
        assertEquals(NOON_UTC - 123, gson.fromJson("\"2016-03-01T12:00:00Z\"", Date.class).getTime());
    }

    @Test
    public void nullStaysNull() {
        assertEquals("null", gson.toJson(null, Date.class));
        assertNull(gson.fromJson("null", Date.class));
    }
}
