/*
 * Maps Event rows with Cupboard's reflective converter, but excludes the location field from that
 * mapping. In its place it appends one column per instance field of LocationGtagVal. The static
 * field list and the per-instance converter list share one order, so index i in both always refers
 * to the same field. toValues writes those columns after the reflective ones, and fromCursor
 * rebuilds the location from the trailing columns by position.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

/**
 * Maps Event reflectively, except location: each field of its LocationGtagVal gets its own
 * column "location$field" (e.g. location$gtagid, which EventPersistence queries). Those columns
 * come after Event's own ones. The cursor handed to fromCursor is read by position only.
 */
public class EventEntityConverter extends ReflectiveEntityConverter<Event> {

    /**
     * Table column names are this prefix plus the field name, e.g. location$latitude.
     */
    private static final String PREFIX = "location$";
    /**
     * Filled once per class load. The same list, in the same order, drives column creation,
     * writing and reading.
     */
    private static final List<Field> LOCATION_FIELDS = new ArrayList<>();

    static {
        for (Field field : LocationGtagVal.class.getDeclaredFields()) {
            // Static members are skipped, so only per-object state becomes columns.
            if (!Modifier.isStatic(field.getModifiers())) {
                // The fields are package-private in another package, so reflection needs access
                // granted before get and set.
                field.setAccessible(true);
                LOCATION_FIELDS.add(field);
            }
        }
    }

    /**
     * Holds one Cupboard converter per entry of LOCATION_FIELDS, at the same index.
     */
    private final List<FieldConverter> mLocationConverters;

    public EventEntityConverter(Cupboard cupboard) {
        // The singleton set keeps the reflective mapping from handling location itself. The extra
        // columns are added after Event's own columns, which is the order fromCursor relies on.
        super(cupboard, Event.class, Collections.singleton("location"), locationColumns(cupboard));
        mLocationConverters = new ArrayList<>();
        for (Field field : LOCATION_FIELDS) {
            mLocationConverters.add(cupboard.getFieldConverter(field.getGenericType()));
        }
    }

    private static List<Column> locationColumns(Cupboard cupboard) {
        List<Column> columns = new ArrayList<>();
        for (Field field : LOCATION_FIELDS) {
            // The column type comes from the same converter later used to read and write the
            // value, so the stored type and the conversion agree.
            columns.add(new Column(PREFIX + field.getName(),
                    cupboard.getFieldConverter(field.getGenericType()).getColumnType()));
        }
        return columns;
    }

    @Override
    public void toValues(Event event, ContentValues values) {
        // Event's own fields are written first; the location columns are then added to the same
        // ContentValues.
        super.toValues(event, values);
        LocationGtagVal location = event.getLocation();
        try {
            for (int i = 0; i < LOCATION_FIELDS.size(); i++) {
                String key = PREFIX + LOCATION_FIELDS.get(i).getName();
                // A null location writes NULL into every location column. When a location is
                // present, primitive fields come back boxed and are never null; latitude 0.0, for
                // example, is written as 0.0.
                Object value = location == null ? null : LOCATION_FIELDS.get(i).get(location);
                if (value == null) {
                    // Object fields that are null, such as an unset gtagid, become explicit NULLs
                    // rather than being left out.
                    values.putNull(key);
                } else {
                    mLocationConverters.get(i).toContentValue(value, key, values);
                }
            }
        } catch (IllegalAccessException e) {
            // Access was granted in the static block, so this wraps the checked exception as
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Event fromCursor(Cursor cursor) {
        Event event = super.fromCursor(cursor);
        // The location columns are the last ones. With 16 columns, 10 of them location columns,
        // first is 6.
        int first = getColumns().size() - LOCATION_FIELDS.size();
        LocationGtagVal location = null;
        try {
            // Also stops at the cursor's column count, so a narrower cursor leaves the remaining
            // fields at their defaults.
            for (int i = 0; i < LOCATION_FIELDS.size() && first + i < cursor.getColumnCount(); i++) {
                if (cursor.isNull(first + i)) {
                    // A NULL column leaves the field at its default and creates no location on its
                    // own account.
                    continue;
                }
                if (location == null) {
                    // The location is created lazily, so a row whose location columns are all NULL
                    // yields a null location, matching what toValues writes for a null location.
                    location = new LocationGtagVal();
                }
                LOCATION_FIELDS.get(i).set(location,
                        mLocationConverters.get(i).fromCursorValue(cursor, first + i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Overwrites whatever the reflective read set, since that read excluded location.
        event.setLocation(location);
        return event;
    }
}
