/*
 * Converts java.util.Date to and from JSON strings for Gson in one fixed millisecond pattern read
 * and written in UTC. A single SimpleDateFormat is shared by serialize and deserialize. Both
 * methods are synchronized because that formatter keeps mutable state and is not thread-safe, so
 * one adapter instance can serve several threads.
 */
package com.calratec.server.services.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes and reads dates as UTC strings such as "2024-01-31T09:15:00.000Z".
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat dateFormat;

    public GsonUTCDateAdapter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Pinning the zone to UTC keeps the literal 'Z' in the pattern truthful; without it the
        // device's local zone would shift every written and read time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            return dateFormat.parse(json.getAsString());
        } catch (ParseException e) {
            // Wrapping the checked ParseException lets Gson's fromJson report a bad date as its
            // own unchecked parse error.
            throw new JsonParseException(e);
        }
    }
}
