package app.ads;

/**
 * The Adjust app token and event tokens of one app.
 */
public interface TokenProvider {
    String getAppToken();

    String getEventToken(AdjustTracker.EventType eventType);
}
