/*
 * Parses the JSON of a calendar-event request into description, location, summary, start and end,
 * and exposes them read-only. The start date is required. The end date and the text fields may be
 * absent and then stay null. Malformed JSON or a malformed date makes fromJson throw instead of
 * returning a partial event.
 */
package app.ads;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar event an MRAID creative asks to add (createCalendarEvent, W3C calendar fields).
 */
public class CalendarEvent {
    private String description;
    private String location;
    private String summary;
    private Date start;
    private Date end;

    public static CalendarEvent fromJson(String json) throws JSONException, ParseException {
        JSONObject object = new JSONObject(json);
        CalendarEvent event = new CalendarEvent();
        // optString with a null fallback leaves a missing field null rather than empty.
        event.description = object.optString("description", null);
        event.location = object.optString("location", null);
        event.summary = object.optString("summary", null);
        event.start = parseDate(object.getString("start"));
        event.end = object.has("end") ? parseDate(object.getString("end")) : null;
        return event;
    }

    private static Date parseDate(String date) throws ParseException {
        // Dates have minute precision with a numeric zone offset after the minutes, for example
        // -0700. A new format object is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US).parse(date);
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getSummary() {
        return summary;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
