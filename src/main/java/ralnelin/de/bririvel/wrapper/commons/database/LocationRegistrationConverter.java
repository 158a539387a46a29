/*
 * Changes Cupboard's reflective mapping of LocationRegistration so its location field, a
 * DiscoveryTriggerLocation, is stored as Gson JSON in a TEXT column; all other fields use the
 * default mapping.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;

import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryTriggerLocation;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

public class LocationRegistrationConverter extends ReflectiveEntityConverter<LocationRegistration> {

    private Gson gson;

    public LocationRegistrationConverter(Cupboard cupboard) {
        super(cupboard, LocationRegistration.class);
    }

    @Override
    protected FieldConverter<?> getFieldConverter(Field field) {
        String name = field.getName();
        FieldConverter fieldConverter;

        // The match is by field name, so renaming location in LocationRegistration sends it back
        // to the default converter.
        if ("location".equals(name)) {
            // Gson is created only when the location field is first met, and this converter
            // instance then reuses it.
            if (gson == null) {
                gson = new Gson();
            }
            fieldConverter = new DiscoveryTriggerLocationFieldConverter(gson,
                    new TypeToken<DiscoveryTriggerLocation>() {
                    }.getType());
        } else {
            fieldConverter = super.getFieldConverter(field);
        }

        return fieldConverter;
    }
}
