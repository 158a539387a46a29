/*
 * Stores a List<String> field as a JSON array in a TEXT column and parses it back with the type
 * the caller supplies, so one column holds the whole list.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

public class ListStringFieldConverter implements FieldConverter<List<String>> {

    private Gson mGson;
    private Type mType;

    public ListStringFieldConverter(Gson gson, Type type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public List<String> fromCursorValue(Cursor cursor, int columnIndex) {
        return mGson.fromJson(cursor.getString(columnIndex), mType);
    }

    @Override
    public void toContentValue(List<String> value, String key, ContentValues values) {
        // An empty list is written as [] and reads back empty; a null list is written as the text
        // null and reads back as null.
        values.put(key, mGson.toJson(value));
    }

    @Override
    public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.TEXT;
    }
}
