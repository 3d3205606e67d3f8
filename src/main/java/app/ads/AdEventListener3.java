/*
 * Dispatches playback events or request results for a queued request, optionally with a callback.
 */
package app.ads;

public interface AdEventListener3 {

    void dispatch(QueuedRequest<?> request, PlaybackEvent event);

    void dispatch(QueuedRequest<?> request, RequestResult<?> event);

    void dispatch(QueuedRequest<?> request, RequestResult<?> event, Runnable callback);
}
