/*
 * Holds date and time pattern strings and the SimpleDateFormat objects built from them using the
 * device configuration's locale. The constructor sets default patterns and then calls
 * afterPropertiesSet, which builds the formatters and parses the system start and end dates with
 * the short date pattern. Setters only change fields. A formatter or the start and end Date
 * reflect a changed pattern or locale only after afterPropertiesSet runs again.
 */
package dev.ralvilin.common.util.configurer;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtilsConfigurer {

    //Default locale
    private Locale defaultLocale;

    /**
     * Pattern strings read by afterPropertiesSet; shortDateTimeFormat and utcTime are composed
     * from these two in the constructor.
     */
    private String shortDateFormat ;
    private String shortTimeFormat ;

    private String shortDateTimeFormat ;

    /**
     * Bounds stored as text in shortDateFormat and turned into Date objects by afterPropertiesSet.
     */
    private String shortSystemStartDate ;
    private String shortSystemEndDate ;


    private String shortYearFormat ;

    private String shortenTimeFormat ;

    private String utcTime ;

    //SimpleDateFormat
    private SimpleDateFormat shortSimpleDateFormat;


    /**
     * Parsed at midnight in the default time zone, so they mark local midnight of those days.
     */
    private Date systemStartDate;
    private Date systemEndDate;

    private SimpleDateFormat shortSimpleTimeFormat;
    private SimpleDateFormat shortSimpleYearFormat;
    private SimpleDateFormat shortSimpleDateTimeFormat;

    private SimpleDateFormat shortenSimpleTimeFormat;

    private SimpleDateFormat utcSimpleTimeFormat;


    /**
     * Throws when afterPropertiesSet cannot parse the start or end date.
     */
    public DateUtilsConfigurer(Context context) throws Exception {
        //Set default Data
        defaultLocale = context.getResources().getConfiguration().locale;

        //Set default date format
        shortDateFormat = "yyyy-MM-dd";

        //Set default time format
        shortTimeFormat = "HH:mm:ss";

        //Set default date time format
        shortDateTimeFormat = shortDateFormat+" "+shortTimeFormat;

        //Set default system start date
        shortSystemStartDate = "1970-01-01";

        //Set default system end date
        shortSystemEndDate = "2049-12-31";

        //Set default short year format
        shortYearFormat = "yy";

        // Hours and minutes only, with no seconds.
        shortenTimeFormat = "HH:mm";

        // The quoted 'T' and 'Z' are literal text, e.g. "2024-03-05T09:07:02.000Z"; the formatter
        // built from it runs in UTC, which the Z names.
        utcTime = shortDateFormat+"'T'"+shortTimeFormat+".SSS'Z'";

        afterPropertiesSet();
    }

    /**
     * Rebuilds every formatter and both bound dates, so it must be called after any setter for the
     * change to apply. It throws ParseException when the start or end strings do not match
     * shortDateFormat.
     */
    public void afterPropertiesSet() throws Exception {

        shortSimpleDateFormat = new SimpleDateFormat(shortDateFormat, defaultLocale);
        systemStartDate = shortSimpleDateFormat.parse(shortSystemStartDate);
        systemEndDate = shortSimpleDateFormat.parse(shortSystemEndDate);

        shortSimpleTimeFormat = new SimpleDateFormat(shortTimeFormat, defaultLocale);
        shortSimpleYearFormat = new SimpleDateFormat(shortYearFormat, defaultLocale);
        shortSimpleDateTimeFormat = new SimpleDateFormat(shortDateTimeFormat, defaultLocale);

        shortenSimpleTimeFormat = new SimpleDateFormat(shortenTimeFormat, defaultLocale);

        utcSimpleTimeFormat = new SimpleDateFormat(utcTime, defaultLocale);
        // Only this formatter is set to UTC; the others format in the default time zone.
        utcSimpleTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    public void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Changing this does not recompose shortDateTimeFormat or utcTime, which were built from the
     * old value in the constructor.
     */
    public void setShortDateFormat(String shortDateFormat) {
        this.shortDateFormat = shortDateFormat;
    }

    public String getShortDateFormat() {
        return shortDateFormat;
    }

    public String getShortTimeFormat() {
        return shortTimeFormat;
    }

    public SimpleDateFormat getShortSimpleDateFormat() {
        return shortSimpleDateFormat;
    }

    public String getShortSystemStartDate() {
        return shortSystemStartDate;
    }

    public void setShortSystemStartDate(String shortSystemStartDate) {
        this.shortSystemStartDate = shortSystemStartDate;
    }

    public String getShortSystemEndDate() {
        return shortSystemEndDate;
    }

    public void setShortSystemEndDate(String shortSystemEndDate) {
        this.shortSystemEndDate = shortSystemEndDate;
    }

    public Date getSystemStartDate() {
        return systemStartDate;
    }

    public Date getSystemEndDate() {
        return systemEndDate;
    }

    public SimpleDateFormat getShortSimpleTimeFormat() {
        return shortSimpleTimeFormat;
    }

    public SimpleDateFormat getShortSimpleYearFormat() {
        return shortSimpleYearFormat;
    }

    public SimpleDateFormat getShortSimpleDateTimeFormat() {
        return shortSimpleDateTimeFormat;
    }

    public String getShortenTimeFormat() {
        return shortenTimeFormat;
    }

    public SimpleDateFormat getShortenSimpleTimeFormat() {
        return shortenSimpleTimeFormat;
    }

    public String getShortDateTimeFormat() {
        return shortDateTimeFormat;
    }

    public String getUtcTimeFormat() {
        return utcTime;
    }

    /**
     * Takes effect only when afterPropertiesSet next builds utcSimpleTimeFormat.
     */
    public void setUtcTimeFormat(String utcTime) {
        this.utcTime = utcTime;
    }

    public SimpleDateFormat getUtcSimpleTimeFormat() {
        return utcSimpleTimeFormat;
    }

    /**
     * A formatter set here is overwritten the next time afterPropertiesSet runs.
     */
    public void setUtcSimpleTimeFormat(SimpleDateFormat utcSimpleTimeFormat) {
        this.utcSimpleTimeFormat = utcSimpleTimeFormat;
    }
}
