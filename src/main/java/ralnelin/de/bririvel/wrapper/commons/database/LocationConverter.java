/*
 * Changes Cupboard's reflective mapping of Location so the locDefinition object and the circles
 * list of longs are saved as Gson JSON text; other fields keep the default mapping. It builds one
 * Gson lazily and shares it between both field converters.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.Location;
import ralnelin.de.bririvel.wrapper.entities.LocationDefinition;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

public class LocationConverter extends ReflectiveEntityConverter<Location> {

    private Gson gson;

    public LocationConverter(Cupboard cupboard) {
        super(cupboard, Location.class);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        String name = field.getName();
        FieldConverter fieldConverter;

        // Fields are chosen by name only, so renaming a field in Location quietly drops its JSON
        // storage.
        if ("locDefinition".equals(name)) {
            if (gson == null) {
                gson = new Gson();
            }
            fieldConverter = new LocationDefinitionFieldConverter(gson,
                    new TypeToken<LocationDefinition>() {
                    }.getType());
        } else if ("circles".equals(name)) {
            if (gson == null) {
                gson = new Gson();
            }
            // Uses the same List<Long> type token as GTagConverter, so the circles columns in both
            // tables hold the same JSON layout.
            fieldConverter = new ListLongFieldConverter(gson, new TypeToken<List<Long>>() {
            }.getType());
        } else {
            fieldConverter = super.getFieldConverter(field);
        }

        return fieldConverter;
    }
}
