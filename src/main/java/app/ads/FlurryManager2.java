/*
 * Stages Flurry event parameters per event name and sends them as one event on flush. A lazily
 * created singleton holds a map from each event name to its pending parameters. recordParameter
 * adds to that map, recordParameterAndFlush and recordEvent add and then flush, and flushEvent
 * logs the map through FlurryAgent and removes it. The timed-event helpers wrap FlurryAgent's
 * timed calls and can flush staged parameters when the event ends.
 */
package app.ads;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager2{

    private Map<String, Map<String,String>> pendingEvents = new HashMap<String, Map<String, String>>();

    private static FlurryManager2 instance = null;
    private FlurryManager2() {
    }

    /**
     * getInstance is synchronized so that concurrent first calls create a single instance.
     */
    synchronized public static FlurryManager2 getInstance(){
        if (null == instance)
            instance = new FlurryManager2();

        return instance;
    }

    @Deprecated
    public void recordEvent(String event, boolean completeEvent){
        // A null key and value add nothing, so this just sends whatever is staged for the event.
        recordParameterAndFlush(event, null, null, completeEvent);
    }

    public void recordParameter(String event, String parameterKey, String parameterValue){
        recordParameterAndFlush(event, parameterKey, parameterValue, false);
    }

    public void recordParameterAndFlush(String event, String key, String value, boolean flush) {
        // The entry is created even when the key or value is empty. An empty key or value is never
        // stored, and a repeated key overwrites the earlier value.
        Map<String, String> map = pendingEvents.get(event);
        if (null == map){
            map = new HashMap<String, String>();
            pendingEvents.put(event, map);
        }

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            map.put(key, value);

        if (flush)
            flushEvent(event);
    }

    public void flushEvent(String key){
        Map<String, String> params = pendingEvents.get(key);
        // An event with no staged parameters is not logged, but its entry is removed either way,
        // so the next use starts empty.
        if (null != params && !params.isEmpty()) {
            FileLogger.getInstance().info("FlurryManager.logEvent: eventName: " + key + ", params = " + params);
            FlurryAgent.logEvent(key, params);
        }
        pendingEvents.remove(key);
    }

    public void logUntimedEvent(String key){
        FileLogger.getInstance().info("FlurryManager.logEvent: eventName: " + key);
        FlurryAgent.logEvent(key);
    }

    public void startTimedEvent(String key, boolean withParams){
        FlurryAgent.logEvent(key, withParams);
    }

    public void endTimedEvent(String event, boolean flush){
        // The timed event is ended before the staged parameters are flushed, and the flush goes
        // out as a separate logEvent.
        FlurryAgent.endTimedEvent(event);
        if (flush)
            flushEvent(event);
    }

    public void recordParameterEndTimed(String event, String key, String value, boolean endTimed) {
        Map<String, String> map = pendingEvents.get(event);
        if (null == map) {
            map = new HashMap<String, String>();
            pendingEvents.put(event, map);
        }

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            map.put(key, value);

        // When endTimed is false the parameter stays staged after the timed event ends and goes
        // out with a later flush.
        endTimedEvent(event, endTimed);
    }
}
