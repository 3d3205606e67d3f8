package app.ads;

/**
 * One full-screen ad being loaded or shown, and the network it comes from.
 */
public interface AdHolder {
    AdNetwork getAd();
}
