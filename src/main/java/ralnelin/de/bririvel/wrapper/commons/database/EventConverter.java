/*
 * Changes Cupboard's reflective mapping of Event by giving its location field a
 * LocationGtagValFieldConverter and leaving every other field to the default mapping.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import java.lang.reflect.Field;

import ralnelin.de.bririvel.wrapper.entities.events.Event;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

public class EventConverter extends ReflectiveEntityConverter<Event> {
    public EventConverter(Cupboard cupboard) {
        super(cupboard, Event.class);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        String name = field.getName();
        FieldConverter fieldConverter;

        // Only the name is checked, so renaming the field in Event removes this special handling.
        if ("location".equals(name)) {
            fieldConverter = new LocationGtagValFieldConverter();
        } else {

            fieldConverter = super.getFieldConverter(field);
        }

        return fieldConverter;
    }
}
