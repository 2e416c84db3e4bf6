/*
 * Gson deserializer that picks a DateUtils parser by the string's shape. Strings containing T and
 * ending in Z go to the UTC parser. Ten-character strings go to the short-date parser and
 * five-character ones to the short-time parser. Anything else goes to the short date-time parser.
 */
package dev.ralvilin.common.other;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import dev.ralvilin.common.util.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement element, Type type,
                            JsonDeserializationContext context) throws IllegalArgumentException {
        // A JSON object, array or null element is not a primitive, so this throws
        // IllegalStateException.
        com.google.gson.JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();

        String date = jsonPrimitive.getAsString();

        if (date.contains("T") && date.endsWith("Z")) {
            return DateUtils.parseUTC(date);
        } else {
            if(date.length() == "yyyy-MM-dd".length())
                return DateUtils.parseShortDate(date);
            else if(date.length() == "HH:mm".length())
                return DateUtils.parseShortTime(date);
            else
                return DateUtils.parseShortDateTime(date);
        }
    }
}
