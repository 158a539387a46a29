/*
 * Converts a JSON array of objects with rel and href fields into a HashMap keyed by rel, letting
 * Gson deserialize each field with the key and value types of the requested map type.
 */
package ralnelin.de.bririvel.wrapper.commons;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a JSON array of {"rel": ..., "href": ...} objects into a map from rel to href.
 */
public class LinkDeserializer implements JsonDeserializer<Map<String, String>> {

    @Override
    public Map<String, String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) {
        Class cls = $Gson$Types.getRawType(typeOfT);
        Type[] kv = $Gson$Types.getMapKeyAndValueTypes(typeOfT, cls);
        Map<String, String> vals = new HashMap<>();
        for (JsonElement el : json.getAsJsonArray()) {
            String key = ctx.deserialize(el.getAsJsonObject().get("rel"), kv[0]);
            String val = ctx.deserialize(el.getAsJsonObject().get("href"), kv[1]);
            // A repeated rel overwrites the earlier entry, so the last href wins; an array element
            // that is not a JSON object makes getAsJsonObject throw.
            vals.put(key, val);
        }
        return vals;
    }
}
