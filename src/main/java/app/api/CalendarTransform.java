package app.api;

import com.evnelio.common.utils.DateUtils2;

import org.simpleframework.xml.transform.Transform;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Simple XML conversion of GregorianCalendar values. The XML payloads carry either epoch
 * milliseconds or a UTC date string in one of DateUtils2.DATE_FORMATS; both are read into a UTC
 * calendar. Written values use the first of those formats, in UTC.
 */
public class CalendarTransform implements Transform<GregorianCalendar> {

    @Override
    public GregorianCalendar read(String value) throws Exception {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        // An optional minus sign followed by digits only is a timestamp; anything else a date.
        if (text.matches("-?\\d+")) {
            return DateUtils2.parseTimestamp(text);
        }
        return DateUtils2.parseDate(text);
    }

    @Override
    public String write(GregorianCalendar value) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils2.DATE_FORMATS[0], Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value.getTime());
    }
}
