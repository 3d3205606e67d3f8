/*
 * Formats and parses timestamps, both for display and for fixed 'yyyy-MM-dd HH:mm:ss' strings. The
 * ISO date-time format is pinned to UTC, while the display formats follow the device's default
 * zone and language. Three lazily built maps hold per-language patterns for English and German,
 * with English as the fallback. formatRelativeDate, formatClockTime and formatTimeAndDate choose
 * among these maps or the platform's own time and date formats.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.galvidex.common.app.PingerApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils
{
    public static String epochDefault = "1970-01-01 00:00:01";
    public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        // Only this format gets an explicit zone; the others below take the default zone at class
        // load.
        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat usDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat timeDayFormat = new SimpleDateFormat("H:mma, MMM d");
    protected static HashMap<String, SimpleDateFormat> dayFormats;
    protected static HashMap<String, SimpleDateFormat> dateTimeFormats;
    protected static HashMap<String, SimpleDateFormat> dateTimeAmPmFormats;

    public static SimpleDateFormat getDayFormat() {
        // The map is built on the first call; every later call returns a shared instance from it.
        if (dayFormats == null) {
            dayFormats = new HashMap<String, SimpleDateFormat>();
            dayFormats.put("en", new SimpleDateFormat("MMM d"));
            dayFormats.put("de", new SimpleDateFormat("dd.MM.yy"));
        }
        // The lookup uses the bare language code, so any language other than en or de, such as fr,
        // gets the English pattern.
        String locale = Locale.getDefault().getLanguage();

        SimpleDateFormat sdf = dayFormats.get(locale);
        if (sdf == null) {
            sdf = dayFormats.get("en");
        }
        // The zone is reset on every call, so a change of device zone after the map was built is
        // still picked up.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf;
    }

    public static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormats == null ) {
            dateTimeFormats = new HashMap<String, SimpleDateFormat>();
            dateTimeFormats.put("en", new SimpleDateFormat("MMM d, yyyy H:mm"));
            dateTimeFormats.put("de", new SimpleDateFormat("dd.MM.yy H:mm"));
        }
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat sdf = dateTimeFormats.get(locale);
        if (sdf == null) {
            sdf = dateTimeFormats.get("en");
        }
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf;
    }

    /**
     * Same lookup as getDateTimeFormat, but with a 12-hour clock and an AM/PM marker.
     */
    public static SimpleDateFormat getDateTimeAmPmFormat() {
        if (dateTimeAmPmFormats == null) {
            dateTimeAmPmFormats = new HashMap<String, SimpleDateFormat>();
            dateTimeAmPmFormats.put("en", new SimpleDateFormat("MMM d, yyyy h:mm a"));
            dateTimeAmPmFormats.put("de", new SimpleDateFormat("dd.MM.yy h:mm a"));
        }
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat sdf = dateTimeAmPmFormats.get(locale);
        if (sdf == null) {
            sdf = dateTimeAmPmFormats.get("en");
        }
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf;
    }

    public static String formatIsoDate(Date date) {
        return isoDateFormat.format(date);
    }

    public static String formatDay(Date date) {
        return getDayFormat().format(date);
    }

    public static String formatIsoDateTime(long time) {
        return isoDateTimeFormat.format(new Date(time));
    }

    public static long parseIsoDateTime(String time) throws ParseException {
        return isoDateTimeFormat.parse(time).getTime();
    }

    public static long parseIsoDate(String time) throws ParseException {
        return isoDateFormat.parse(time).getTime();
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        // Uses the device's own time format, which follows its 12/24-hour setting.
        Context aContext = PingerApplication.getInstance().getBaseContext();
        String ret = DateFormat.getTimeFormat(aContext).format(date);
        return ret;
    }

    public static String formatRelativeDate(long time) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.SECOND, 0);
        date.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // A time on the same calendar day as now gives the time of day only.
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                date.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            return formatTime(time);
        } else {
            // Stepping back one day lets Calendar handle month and year boundaries, e.g. from
            // March 1 to the last day of February.
            now.add(Calendar.DATE, -1);

            if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    date.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                    date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                // getLanguage returns a lowercase code such as es, hence the case-insensitive
                // compare.
                if("ES".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    return "ayer";
                }
                return "yesterday";
            }
        }
        // Anything older than yesterday, or any later day, falls to the day format.
        return formatDay(date.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTimeAndDate(long time) {
        Context aContext = PingerApplication.getInstance().getApplicationContext();
        SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(aContext);
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getMediumDateFormat(aContext);
        Date date = new Date(time);
        Time now = new Time();
        Time dateTime = new Time();
        now.setToNow();
        dateTime.set(time);
        // In the current year the year is stripped from the medium date pattern, e.g. MMM d, yyyy
        // becomes MMM d. The regex also removes at most one non-word character on each side.
        String dateFormatFinal = now.year == dateTime.year ?
                dateFormat.toLocalizedPattern().replaceAll("\\W?, [Yy]+\\W?", "") :
                dateFormat.toLocalizedPattern();
        // The time pattern comes first, giving for example h:mm a, MMM d.
        String patt = timeFormat.toPattern() + ", " + dateFormatFinal;
        String ret = new SimpleDateFormat(patt).format(date);
        return ret;
    }

    public static String formatClockTime(long time) {
        Date date = new Date(time);
        Context aContext = PingerApplication.getInstance().getApplicationContext();
        String ret;
        // Follows the device's 24-hour setting to choose between the two per-language maps.
        if (DateFormat.is24HourFormat(aContext)) {
            ret = getDateTimeFormat().format(date);
        } else {
            ret = getDateTimeAmPmFormat().format(date);
        }
        return ret;
    }
}
