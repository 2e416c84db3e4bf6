package dev.ralvilin.common.util;

import android.content.Context;

import dev.ralvilin.common.util.configurer.DateUtilsConfigurer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing with the app's patterns from DateUtilsConfigurer, built once by the
 * Application. Text that does not parse gives null; no method throws a checked exception. The
 * shared formatters are locked while in use, because SimpleDateFormat is not thread-safe.
 */
public class DateUtils {

    private static DateUtilsConfigurer configurer;

    /**
     * If the configurer fails to build, the error is only printed. Later calls that use configurer
     * then throw NullPointerException.
     */
    public static void initial(Context context) {
        try {
            configurer = new DateUtilsConfigurer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null)
            return null;

        // A new formatter is made per call, so no lock is needed here.
        return new SimpleDateFormat(pattern, configurer.getDefaultLocale()).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        // Null text gives null through parse.
        return parse(new SimpleDateFormat(pattern, configurer.getDefaultLocale()), text);
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    public static Date parseUTC(String text) {
        return parse(configurer.getUtcSimpleTimeFormat(), text);
    }

    /**
     * Parses "yyyy-MM-dd".
     */
    public static Date parseShortDate(String text) {
        return parse(configurer.getShortSimpleDateFormat(), text);
    }

    /**
     * Parses "HH:mm".
     */
    public static Date parseShortTime(String text) {
        return parse(configurer.getShortenSimpleTimeFormat(), text);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss".
     */
    public static Date parseShortDateTime(String text) {
        return parse(configurer.getShortSimpleDateTimeFormat(), text);
    }

    public static Date getNow() {
        return new Date();
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    private static Date parse(SimpleDateFormat format, String text) {
        if (text == null)
            return null;

        // Locks on the shared formatter itself, so concurrent callers of the same pattern do not
        // interleave.
        synchronized (format) {
            try {
                // parse reads from the start and ignores trailing text, so extra characters after
                // a full value still parse.
                return format.parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
