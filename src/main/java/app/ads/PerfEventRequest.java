/*
 * Posts one performance event, with an optional sub-event, a delay in seconds and a count, to the
 * perf event log path; nothing is read back.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfEventRequest extends ApiRequest {
    private String eventName;
    private String subEventName;
    private float delaySecs;
    private int count;

    /**
     * Package-private, so requests are created inside this package, as PerfEventReporter does.
     */
    PerfEventRequest() {
        super(2164, "/log/perfEvent");
    }

    PerfEventRequest(String eventName, String subEventName, float delaySecs, int count) {
        this();
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.delaySecs = delaySecs;
        this.count = count;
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
        JSONObject json = new JSONObject();
        json.put("eventName", eventName);
        // The sub-event key is left out when the sub-event is null or empty.
        if (!TextUtils.isEmpty(subEventName)) {
            json.put("subEventname", subEventName);
        }
        // Delay is rounded to two decimals: 1.2345 seconds becomes round(123.45) = 123, then 1.23.
        json.put("delay", Math.round(100. * delaySecs) / 100.);
        json.put("count", count);
        return json;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) {

    }
}
