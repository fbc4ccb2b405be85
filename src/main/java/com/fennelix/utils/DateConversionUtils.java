/*
 * Converts between epoch milliseconds, Calendar, Date and strings using SimpleDateFormat patterns
 * supplied by the caller, always in the device's default locale. Each call builds its own
 * formatter, so no formatter is shared between calls or threads. Parse failures don't throw. The
 * string methods return an empty string, convertStringToDate returns null and
 * convertStringToMillis returns 10. The methods differ in which time zone they parse and format
 * in.
 */
package com.fennelix.utils;

import com.fennelix.log.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConversionUtils {
    private static LogFactory.Log log = LogFactory.getLog(DateConversionUtils.class);

    /**
     * Formats the instant in the default time zone; the Calendar round trip hands the formatter
     * the same instant as timeMillis.
     */
    public static String convertTimeMillisToDateFormat(long timeMillis, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        log.verbose("convertTimeMillisToDateFormat time " + calendar.getTime());
        return sdf.format(calendar.getTime());
    }

    /**
     * Parses dateTime in the default zone and formats the same instant in UTC. With a default zone
     * two hours ahead of UTC, "14:00" under "HH:mm" comes out as "12:00". A bad pattern, a null
     * input or an unparsable input all land in the catch and return an empty string.
     */
    public static String convertDateToUTCDateFormat(String dateTime, String inputDateFormat, String outputDateFormat) {

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            Date date = inputFormat.parse(dateTime);

            SimpleDateFormat output = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
            output.setTimeZone(TimeZone.getTimeZone("UTC"));
            return output.format(date);
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }

    /**
     * Both formatters use the default zone, so only the layout changes: "14:05" under "HH:mm"
     * becomes "02:05 PM" under "hh:mm a" in an English locale. Any failure returns an empty
     * string.
     */
    public static String convertSimpleDateFormat(String dateTime, String inputDateFormat, String outputFormat) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            Date date = inputFormat.parse(dateTime);
            SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return output.format(date);
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }

    /**
     * The calendar's own zone is ignored: its instant is formatted in the default zone.
     */
    public static String convertCalendarToFormat(Calendar calendar, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        return sdf.format(calendar.getTime());
    }

    /**
     * Only ParseException is caught and turned into null; the formatter is built outside the try,
     * so an invalid pattern throws to the caller.
     */
    public static Date convertStringToDate(String dateString, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When parsing fails, the initial value 10 is returned unchanged. An invalid pattern throws
     * before the try is reached.
     */
    public static long convertStringToMillis(String date, String dateFormat) {
        DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        long millis = 10;
        try {
            Date parsedDate = formatter.parse(date);
            millis = parsedDate.getTime();
            log.verbose("convertStringToMillis millis " + millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Gives the same text as convertTimeMillisToDateFormat(getCurrentTimeInMillis(), dateFormat),
     * formatted in the default zone.
     */
    public static String getCurrentTimeInStringFormat(String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentTimeInMillis());
        log.verbose("getCurrentTimeInStringFormat time " + calendar.getTime());
        return sdf.format(calendar.getTime());
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Reads dateString as UTC and formats it with a new formatter in the default zone. With the
     * default zone at UTC+05:30, "08:00" under "HH:mm" becomes "13:30". Only ParseException is
     * caught, giving an empty string; an invalid input pattern throws to the caller.
     */
    public static String getLocalTimeZoneDateFormat(String dateString, String inputDateFormat,
                                                    String outputDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = sdf.parse(dateString);

            sdf.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputDateFormat,
                    Locale.getDefault());
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
