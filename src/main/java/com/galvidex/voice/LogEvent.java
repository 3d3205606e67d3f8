/*
 * Read-only record of one engine log event: its name, its sub-event name and how often it
 * occurred. The engine hands them to SoftphoneObserver as an array; the delegate receives them as
 * a list.
 */
package com.galvidex.voice;

/**
 * One counted event from the engine's event log.
 */
public class LogEvent {

    private String eventName;
    private String subEventName;
    private int count;

    public LogEvent(String eventName, String subEventName, int count) {
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.count = count;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSubEventName() {
        return subEventName;
    }

    public int getCount() {
        return count;
    }
}
