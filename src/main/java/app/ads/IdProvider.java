package app.ads;

/**
 * The Flurry API key of one app.
 */
public interface IdProvider {
    String getId();
}
