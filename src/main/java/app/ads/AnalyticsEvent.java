/*
 * Holds one analytics event as a name plus a map of string parameters, and converts it to and from
 * a JSON form: an object with "event_name" and an "event_parameter_list" array of key/value
 * objects. toString writes that text and fromJson reads it back, so AnalyticsEvents can store
 * events as plain strings until they are sent.
 */
package app.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
    private String eventName;
    private Map<String, String> parameters;

    public AnalyticsEvent(String eventName, Map<String, String> parameters){
        this.eventName = eventName;
        this.parameters = parameters;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Builds {"event_name": ..., "event_parameter_list": [{"parameter_key": k,
        // "parameter_value": v}, ...]}; if a put throws, whatever was added so far is still
        // returned as text.
        JSONObject object = new JSONObject();
        try {
            object.put("event_name", getEventName());
            Map<String,String> map = getParameters();
            JSONArray array = new JSONArray();
            for (String key : map.keySet()) {
                JSONObject param = new JSONObject();
                param.put("parameter_key", key);
                param.put("parameter_value", map.get(key));
                array.put(param);
            }

            object.put("event_parameter_list", array);
        } catch (JSONException e) {}

        return object.toString();
    }

    public static AnalyticsEvent fromJson(JSONObject object) {
        AnalyticsEvent event = null;
        try {
            String eventName = object.optString("event_name");
            Map<String, String> map = new HashMap<String, String>();
            // The list is read through optString and parsed again, so it is accepted whether it
            // was stored as an array or as a string holding one; a missing list gives "", which
            // fails to parse, so null is returned.
            JSONArray array = new JSONArray(object.optString("event_parameter_list"));
            for (int i =0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);
                String key = json.optString("parameter_key");
                String value = json.optString("parameter_value");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }

            // An event is built only with a non-empty name and at least one kept pair; for
            // example, a single pair whose value is "" leaves the map empty, so the result is
            // null.
            if (!TextUtils.isEmpty(eventName) && map.size() > 0) {
                event = new AnalyticsEvent(eventName, map);
            }
        } catch (JSONException e) {
        }

        return event;
    }
}
