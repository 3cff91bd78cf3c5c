/*
 * Stand-in for the maker's jp.dralarel.util.DateTimeUtils (library not available): the date texts
 * the app stores and shows.
 */
package jp.dralarel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** The current local date and time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /** Whole days from earlier to later, both "yyyy-MM-dd HH:mm:ss" texts. */
    public static long daysBetween(String earlier, String later) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        // Read as UTC so a daylight-saving change doesn't shorten a day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = format.parse(later).getTime() - format.parse(earlier).getTime();
        return millis / (24L * 60 * 60 * 1000);
    }

    /** The current UTC date and time as "yyyy-MM-dd HH:mm:ss UTC". */
    public static String getUtcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME + " 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Twitter's created_at text ("Wed Aug 27 13:08:45 +0000 2008") as local "yyyy/MM/dd HH:mm". */
    public static String reformatDate(String createdAt) throws ParseException {
        Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(date);
    }
}
