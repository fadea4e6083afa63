/*
 * Gson deserializer that turns a JSON number or string into a Date, trying a fixed list of text
 * formats in order.
 */
package it.daldelin.trenkpluslib.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of the server: "2017-03-21T14:05:00" (local time), a bare "2017-03-21", or
 * milliseconds since 1970.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {
    /**
     * The format the library writes dates in.
     */
    public static final String FORMATO_DATA = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON object or array fails here with an exception from getAsJsonPrimitive.
        JsonPrimitive valore = json.getAsJsonPrimitive();
        // A number is taken as epoch milliseconds, with no time zone applied.
        if (valore.isNumber())
            return new Date(valore.getAsLong());
        String testo = valore.getAsString();
        // An empty string means no date, so it yields null instead of an error.
        if (testo.isEmpty())
            return null;
        // The full format is tried first. SimpleDateFormat.parse needs only the start of the text
        // to match, so text after the seconds, such as fractional seconds, is ignored. A bare date
        // fails the full format and falls through to yyyy-MM-dd; both are read in the device's
        // time zone.
        for (String formato : new String[]{FORMATO_DATA, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(formato, Locale.ITALY).parse(testo);
            } catch (ParseException ignored) {
            }
        }
        // Reached only when neither format matches the start of the text.
        throw new JsonParseException("Data non valida: " + testo);
    }
}
