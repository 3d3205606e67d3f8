/*
 * Receives events as an integer id with variable extra arguments.
 */
package app.ads;

public interface EventSink {
    public void onEvent(int eventId, Object... args);
}
