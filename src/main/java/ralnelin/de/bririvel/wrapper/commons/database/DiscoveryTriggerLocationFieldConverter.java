/*
 * Stores a DiscoveryTriggerLocation value in one TEXT column as Gson JSON and rebuilds it on read,
 * using the Gson instance and target type the caller supplies.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryTriggerLocation;

import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

public class DiscoveryTriggerLocationFieldConverter implements FieldConverter<DiscoveryTriggerLocation> {

    private Gson mGson;
    private Type mType;

    public DiscoveryTriggerLocationFieldConverter(Gson gson, Type type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public DiscoveryTriggerLocation fromCursorValue(Cursor cursor, int columnIndex) {
        // A NULL column gives a null string, for which Gson returns null, so an empty column reads
        // back as a null field.
        return mGson.fromJson(cursor.getString(columnIndex), mType);
    }

    @Override
    public void toContentValue(DiscoveryTriggerLocation value, String key, ContentValues values) {
        // A null value is written as the text null, which reads back as null.
        values.put(key, mGson.toJson(value));
    }

    @Override
    public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.TEXT;
    }
}
