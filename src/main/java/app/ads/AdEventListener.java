package app.ads;

/**
 * Told by an AdHolder how its full-screen ad fares.
 */
public interface AdEventListener {
    void logAdLoaded(AdHolder ad, String details);

    void onAdLoadFailed(AdHolder ad, String details);

    void onAdPresented(AdHolder ad, String details);
}
