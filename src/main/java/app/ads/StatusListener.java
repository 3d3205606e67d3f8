/*
 * Callback for connection changes, carrying the new state and a message.
 */
package app.ads;

public interface StatusListener {
    public void onStatusChanged(boolean connected, String message);
}
