/*
 * Maps a TriggerLocation field to one TEXT column by writing Gson JSON and parsing it back with
 * the type passed at construction. GTagConverter uses it for mostRecentConnectionLostAt.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;

import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

public class TriggerLocationFieldConverter implements FieldConverter<TriggerLocation> {

    private Gson mGson;
    private Type mType;

    public TriggerLocationFieldConverter(Gson gson, Type type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public TriggerLocation fromCursorValue(Cursor cursor, int columnIndex) {
        // A NULL column reads back as null, and a null value is written as the text null, which
        // also parses to null.
        return mGson.fromJson(cursor.getString(columnIndex), mType);
    }

    @Override
    public void toContentValue(TriggerLocation value, String key, ContentValues values) {
        values.put(key, mGson.toJson(value));
    }

    @Override
    public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.TEXT;
    }
}
