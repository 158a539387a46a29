/*
 * Changes Cupboard's reflective mapping of Circle so that four list-of-string fields are stored as
 * JSON text columns; every other field keeps the library's default mapping.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.Circle;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

public class CircleConverter extends ReflectiveEntityConverter<Circle> {

    private Gson gson;

    public CircleConverter(Cupboard cupboard) {
        super(cupboard, Circle.class);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        String name = field.getName();
        FieldConverter fieldConverter;

        // Matching is by field name only, so renaming any of these four fields in Circle sends it
        // back to the default converter.
        if ("members".equals(name) || "membersFriendlyName".equals(name) || "pending".equals(name) || "pendingMail".equals(name)) {
            if (gson == null) {
                gson = new Gson();
            }
            // The anonymous TypeToken keeps the List<String> element type at runtime, which
            // erasure would otherwise lose. One lazily made Gson is reused for every such field.
            fieldConverter = new ListStringFieldConverter(gson, new TypeToken<List<String>>() {
            }.getType());
        } else {

            fieldConverter = super.getFieldConverter(field);
        }

        return fieldConverter;
    }
}
