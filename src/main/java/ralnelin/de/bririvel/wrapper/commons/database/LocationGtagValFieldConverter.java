/*
 * Declares an INTEGER column for a LocationGtagVal field but moves no data. Reading always yields
 * null and writing adds nothing under the key, so the field is neither saved nor restored.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.ContentValues;
import android.database.Cursor;

import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;

import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

public class LocationGtagValFieldConverter implements FieldConverter<LocationGtagVal> {

    @Override
    public LocationGtagVal fromCursorValue(Cursor cursor, int columnIndex) {
        return null;
    }

    @Override
    public EntityConverter.ColumnType getColumnType() {
        return EntityConverter.ColumnType.INTEGER;
    }

    @Override
    public void toContentValue(LocationGtagVal value, String key, ContentValues values) {

    }
}
