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
        // A number (or digits-only text) is a timestamp: the long goes to DateUtils2.parseTimestamp
        // as decimal text, so 1234 becomes "1234". This adapter replaces CalendarDeserializer
        // (registered before it for the same type), so a date string is parsed here too.
        if (!json.getAsJsonPrimitive().isNumber() && !json.getAsString().trim().matches("-?\\d+")) {
            return DateUtils2.parseDate(json.getAsString());
        }
        return DateUtils2.parseTimestamp(Long.toString(json.getAsJsonPrimitive().getAsLong()));
    }
}
