package ralnelin.de.bririvel.wrapper.modules.event.domain;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;

/**
 * Writes the location of an event under its field names; null fields are left out and type is
 * written as its text. A plain Gson does the work, because the context would call this serializer
 * again. Reading stays reflective.
 */
public class LocationGtagValSerializer implements JsonSerializer<LocationGtagVal> {

    private final Gson gson = new Gson();

    @Override
    public JsonElement serialize(LocationGtagVal src, Type typeOfSrc,
            JsonSerializationContext context) {
        return gson.toJsonTree(src);
    }
}
