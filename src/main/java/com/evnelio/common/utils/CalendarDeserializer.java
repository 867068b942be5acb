/*
 * Lets Gson read JSON strings into GregorianCalendar values through DateUtils2.parseDate, which
 * reads them as UTC in its listed formats and returns null for empty or unmatched text.
 */
package com.evnelio.common.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.GregorianCalendar;

public class CalendarDeserializer implements JsonDeserializer<GregorianCalendar> {

    @Override
    public GregorianCalendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return DateUtils2.parseDate(json.getAsString());
    }

}
