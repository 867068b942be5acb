/*
 * Gson deserializer that reads a JSON value as a long and passes its decimal text to
 * DateUtils2.parseTimestamp. A numeric string such as "1500" also works, because getAsLong parses
 * it. An object or an array fails in getAsJsonPrimitive.
 */
package app.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evnelio.common.utils.DateUtils2;

import java.lang.reflect.Type;
import java.util.GregorianCalendar;

public class GregorianCalendarDeserializer implements JsonDeserializer<GregorianCalendar> {

    public GregorianCalendarDeserializer() {

    }

    @Override
    public GregorianCalendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return DateUtils2.parseTimestamp(Long.toString(json.getAsJsonPrimitive().getAsLong()));
    }
}
