/*
 * Stores a List<Long> field as a JSON array in a TEXT column and parses it back with the type the
 * caller supplies.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

public class ListLongFieldConverter implements FieldConverter<List<Long>> {

    private Gson mGson;
    private Type mType;

    public ListLongFieldConverter(Gson gson, Type type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public List<Long> fromCursorValue(Cursor cursor, int columnIndex) {
        // With the List<Long> type token, text such as [5,12] becomes a list of two Long values; a
        // NULL column gives a null list.
        return mGson.fromJson(cursor.getString(columnIndex), mType);
    }

    @Override
    public void toContentValue(List<Long> value, String key, ContentValues values) {
        values.put(key, mGson.toJson(value));
    }

    @Override
    public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.TEXT;
    }
}
