/*
 * Holds one process-wide store of Flurry native ads, each kept with the request that loaded it and
 * keyed by that request's click URL, plus one separately tracked ad. Lookups go through getPair
 * and getAd. removeAd and clearAll remove each ad's tracking view and destroy the ad before
 * dropping its entry. The tracked ad sits outside the map and is released only by
 * releaseTrackedAd.
 */
package app.ads;

import android.util.Pair;

import com.flurry.android.ads.FlurryAdNative;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps Flurry native ads by key, and the ad whose view is currently tracked.
 */
public class FlurryAdCache {

    private static FlurryAdCache instance;
    private Map<String, Pair<AdRequest2, FlurryAdNative>> adsByKey;
    private FlurryAdNative trackedAd;

    private FlurryAdCache() {
        adsByKey = new ConcurrentHashMap<>();
    }

    /**
     * Creates the single instance lazily; synchronized so that two concurrent first calls cannot
     * create two instances.
     */
    public synchronized static FlurryAdCache getInstance() {
        if (instance == null) {
            instance = new FlurryAdCache();
        }
        return instance;
    }

    public void setTrackedAd(FlurryAdNative aAd) {
        trackedAd = aAd;
    }

    public void releaseTrackedAd() {
        if (trackedAd != null) {
            trackedAd.removeTrackingView();
            trackedAd = null;
        }
    }

    public void put(AdRequest2 aRequest, FlurryAdNative aAd) {
        // ConcurrentHashMap rejects null keys, so a request with a null click URL throws here. An
        // existing entry for the same URL is replaced.
        adsByKey.put(aRequest.getClickUrl(), new Pair<>(aRequest, aAd));
    }

    public Pair<AdRequest2, FlurryAdNative> getPair(String aKey) {
        return adsByKey.get(aKey);
    }

    public FlurryAdNative getAd(String aKey) {
        Pair<AdRequest2, FlurryAdNative> pair = getPair(aKey);
        // Returns null both when the key is absent and when the stored ad is null.
        return pair != null ? pair.second : null;
    }

    public synchronized void removeAd(String aKey) {
        FlurryAdNative ad = getAd(aKey);
        if (ad != null) {
            ad.removeTrackingView();
            ad.destroy();
        }
        adsByKey.remove(aKey);
    }

    public synchronized void clearAll() {
        for (Map.Entry<String, Pair<AdRequest2, FlurryAdNative>> pairEntry : adsByKey.entrySet()) {
            FlurryAdNative ad = pairEntry.getValue().second;
            if (ad != null) {
                ad.removeTrackingView();
                ad.destroy();
            }
        }
        adsByKey.clear();
    }

    /**
     * True only for a non-null ad that reports ready and not expired.
     */
    public static boolean isAdValid(FlurryAdNative aAd) {
        return aAd != null && aAd.isReady() && !aAd.isExpired();
    }

}
