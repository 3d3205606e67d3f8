package app.ads;

/**
 * The VAST linear tracking events the player reports; the names are those of the VAST
 * Tracking "event" attribute.
 */
public enum TrackingEvent {
    start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, resume,
    fullscreen, expand, collapse
}
