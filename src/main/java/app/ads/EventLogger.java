/*
 * Accumulates event counts in a process-wide singleton and sends them to /log/event as one POST.
 * logEvent and logEvents add to the shared map keyed by EventKey and then submit an
 * EventLogRequest. That request reads every pending count into JSON and clears the map while
 * holding the same EventLogger.class lock. Counts therefore pile up between sends. While logging
 * is disabled in TFApplication nothing is submitted, and the map keeps growing until a later
 * flush.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.sideline.app.TFApplication;
import com.galvidex.voice.LogEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    private static EventLogger instance;

    /**
     * Pending totals since the last payload was built. The constructor wraps the map in a
     * synchronized map, and every compound read-modify-write also holds the class lock.
     */
    private Map<EventKey, Integer> counts = new HashMap<EventKey, Integer>();

    public synchronized static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }

        return instance;
    }

    private EventLogger() {
        counts = Collections.synchronizedMap(counts);
    }

    public void logEvent(String name, String subEvent, int count) {
        // Holding the class lock keeps this increment from interleaving with another increment or
        // with buildCallerTrace clearing the map.
        synchronized (EventLogger.class) {
            increment(name, subEvent, count);
            flush();
        }
    }

    /**
     * The whole batch is added before a single flush, so a list of events yields one request
     * rather than one per event.
     */
    public void logEvents(List<LogEvent> events) {
        synchronized (EventLogger.class) {
            for (LogEvent event : events) {
                increment(event.getEventName(), event.getSubEventName(), event.getCount());
            }
            flush();
        }
    }

    private void increment(String eventName, String subEventName, int count) {
        EventKey eventKey = new EventKey(eventName, subEventName);
        if (counts.containsKey(eventKey)) {
            // Adds to any existing total: a pending count of 3 plus a new count of 2 stores 5.
            count += counts.get(eventKey);
        }
        counts.put(eventKey, count);
    }

    private void flush() {
        if (TFApplication.getInstance().isLoggingEnabled()) {
            EventLogRequest request = new EventLogRequest();
            RequestService2.getInstance().submitWithListener(request, null);
        }
    }

    class EventLogRequest extends ApiRequest {

        public EventLogRequest() {
            super(2029, "/log/event");
        }

        @Override
        protected String getScheme() {
            return "https";
        }

        @Override
        protected int getAuthorisationLevel() {
            return 6;
        }

        @Override
        protected String getRestMethod() {
            return "POST";
        }

        @Override
        protected JSONObject buildCallerTrace() throws JSONException {
            JSONObject payload;
            synchronized (EventLogger.class) {
                payload = new JSONObject();

                JSONArray array = new JSONArray();
                // Each entry becomes an object with eventName, subEventname and count; the
                // sub-event key is left out when it is null or empty.
                for (EventKey key : counts.keySet()) {
                    JSONObject event = new JSONObject();
                    array.put(event);
                    event.put("eventName", key.getEventName());
                    if (!TextUtils.isEmpty(key.getSubEventName())) {
                        event.put("subEventname", key.getSubEventName());
                    }
                    int count = counts.get(key);
                    event.put("count", count);
                    FileLogger.getInstance().log(Level.INFO, "Event Logged: " + key.getEventName() + " / " + key.getSubEventName() + " / " + count);
                }

                // pending counts are sent once, then reset
                counts.clear();
                payload.put("events", array);

                payload.put("udid", DeviceSettings2.getInstance().getDeviceId2());
            }

            return payload;
        }

        @Override
        protected void handleResult(JSONObject json, Message msg) {
        }

        @Override
        protected void classifyError(Throwable e, Message log) {
            super.classifyError(e, log);
            MessageCodes.isIoError(log);
        }

        @Override
        protected void dispatchResult(JSONObject json, Message msg) throws JSONException {
            // Only a response carrying a success key goes to handleResult, which ignores it;
            // anything else goes to handleSysError.
            if (json.has("success")) {
                handleResult(json, msg);
            } else {
                handleSysError(json, msg);
            }
        }
    }
}
