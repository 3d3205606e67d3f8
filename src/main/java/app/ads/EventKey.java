/*
 * Identifies one event counter by event name plus sub-event name, so keys built from equal strings
 * land on the same map entry.
 */
package app.ads;

class EventKey {

    private String eventName;
    private String subEventName;

    EventKey(String eventName, String subEventName) {
        this.eventName = eventName;
        this.subEventName = subEventName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSubEventName() {
        return subEventName;
    }

    @Override
    public int hashCode() {
        // Mixes both names so that equal keys hash alike; both names must be non-null here and in
        // equals.
        return eventName.hashCode() * 17 + subEventName.hashCode() * 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EventKey) {
            EventKey other = (EventKey) obj;
            return other.getEventName().equals(eventName) && other.getSubEventName().equals(getSubEventName());
        }

        return false;
    }
}
