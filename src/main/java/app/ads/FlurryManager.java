/*
 * Collects Flurry event parameters per event name in a lazily created singleton. When the event is
 * logged, FlurryAgent sends them, and that event's pending parameters are then discarded.
 */
package app.ads;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {

    private static FlurryManager instance;

    private Map<String, Map<String, String>> eventParams = new HashMap<String, Map<String, String>>();

    private FlurryManager() {

    }

    public static synchronized FlurryManager getInstance() {
        if (instance == null) {
            instance = new FlurryManager();
        }

        return instance;
    }

    /**
     * Empty keys or values are dropped, though the event's map is still created; a repeated key
     * overwrites its earlier value.
     */
    public void addEventParam(String eventName, String key, String value, boolean logEventImmediately) {
        Map<String, String> params = eventParams.get(eventName);
        if (params == null) {
            params = new HashMap<String, String>();
            eventParams.put(eventName, params);
        }
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            params.put(key, value);

        if(logEventImmediately) {
            logEvent(eventName);
        }
    }

    public void logEvent(String eventName) {
        Map<String, String> params = eventParams.get(eventName);
        if (params != null && !params.isEmpty()) {
            AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK,
                    "FlurryManager.logEvent: eventName: " + eventName + ", params = " + params);
            FlurryAgent.logEvent(eventName, params);
        }
        // Cleared whether or not anything was sent, so an event with no parameters is dropped
        // rather than sent bare.
        eventParams.remove(eventName);
    }

}
