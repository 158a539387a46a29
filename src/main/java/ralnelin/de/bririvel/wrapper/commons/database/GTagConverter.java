/*
 * Changes Cupboard's reflective mapping of GTag so three fields become Gson JSON text columns: the
 * gtagDefinition object, the circles list of longs and the mostRecentConnectionLostAt
 * TriggerLocation. Other fields fall through to the library's default mapping.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;
import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

public class GTagConverter extends ReflectiveEntityConverter<GTag> {

    private Gson gson;

    public GTagConverter(Cupboard cupboard) {
        super(cupboard, GTag.class);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        String name = field.getName();
        FieldConverter fieldConverter;

        if ("gtagDefinition".equals(name)) {
            // One Gson is created on the first JSON field and shared by all three field converters
            // this instance hands out.
            if (gson == null) {
                gson = new Gson();
            }
            fieldConverter = new GTagDefinitionFieldConverter(gson, new TypeToken<GTagDefinition>() {
            }.getType());
        } else if ("circles".equals(name)) {
            if (gson == null) {
                gson = new Gson();
            }
            // The TypeToken keeps List<Long> at runtime, so a stored [3,7] reads back as Long
            // values rather than Gson's default doubles.
            fieldConverter = new ListLongFieldConverter(gson, new TypeToken<List<Long>>() {
            }.getType());
        } else if ("mostRecentConnectionLostAt".equals(name)) {
            if (gson == null) {
                gson = new Gson();
            }
            fieldConverter = new TriggerLocationFieldConverter(gson, new TypeToken<TriggerLocation>() {
            }.getType());
        } else {
            fieldConverter = super.getFieldConverter(field);
        }

        return fieldConverter;
    }
}
