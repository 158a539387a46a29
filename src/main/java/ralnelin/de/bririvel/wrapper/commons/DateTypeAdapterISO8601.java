package ralnelin.de.bririvel.wrapper.commons;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates on the wire are ISO-8601. Writes UTC with milliseconds, e.g. 2016-03-01T12:00:00.000Z.
 * Reads with or without fraction, and with Z, +hh:mm, +hhmm or no zone (taken as UTC). Gson
 * handles null before either method is called.
 */
public class DateTypeAdapterISO8601 implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:[.,](\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String text = json.getAsString();
        Matcher m = ISO_8601.matcher(text);
        if (!m.matches()) {
            throw new JsonSyntaxException("Not an ISO-8601 date: " + text);
        }
        // Normalised to yyyy-MM-ddTHH:mm:ss.SSS+hhmm; digits beyond milliseconds are dropped.
        String millis = m.group(2) == null ? "000" : (m.group(2) + "00").substring(0, 3);
        String zone = m.group(3) == null || "Z".equals(m.group(3)) ? "+0000"
                : m.group(3).replace(":", "");
        try {
            return format("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(m.group(1) + "." + millis + zone);
        } catch (ParseException e) {
            throw new JsonSyntaxException(text, e);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe and the Gson is shared, so each call gets its own.
     */
    private static DateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
