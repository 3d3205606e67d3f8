/*
 * Holds an immutable ad response whose fields are all final and set once in the constructor. The
 * second constructor flattens an AdResponseSnapshot into the full constructor. The nested
 * AdResponseSnapshot groups the response and config objects, timing and JSON extras that are
 * captured when loading.
 */
package app.ads;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.google.android.gms.internal.av;
import com.google.android.gms.internal.ay;
import com.google.android.gms.internal.fh;
import com.google.android.gms.internal.fj;
import com.google.android.gms.internal.gu;

@Keep
public final class AdResponse3 {
    public final av adRequest;
    public final gu adSize;
    public final List<String> impressionUrls;
    /**
     * Filled from the last constructor argument, result.
     */
    public final MediationAdListener.MediationResult metadata;
    public final int refreshSeconds;
    public final List<String> clickUrls;
    public final List<String> trackingUrls;
    public final int orientation;
    public final long timeoutMillis;
    public final String requestId;
    public final boolean interstitial;
    public final VideoSettings videoSettings;
    public final AppInfo appInfo;
    public final String baseUrl;
    public final LoadTiming loadTiming;
    public final MediationInterstitialWrapper reward;
    public final long expiryMillis;
    public final ay mediaInfo;
    public final long fillTime;
    public final long loadTime;
    public final long sdkTimeout;
    public final String htmlContent;
    public final JSONObject extras;

    public AdResponse3(av adRequest, gu adSize, List<String> impressionUrls, int refreshSeconds,
                       List<String> clickUrls, List<String> trackingUrls, int orientation, long timeoutMillis,
                       String requestId, boolean interstitial, VideoSettings videoSettings,
                       AppInfo appInfo, String baseUrl, LoadTiming loadTiming, MediationInterstitialWrapper reward,
                       long expiryMillis, ay mediaInfo, long fillTime, long loadTime,
                       long sdkTimeout, String htmlContent, JSONObject extras,
                       MediationAdListener.MediationResult result) {
        this.adRequest = adRequest;
        this.adSize = adSize;
        // A non-null list is wrapped in an unmodifiable view, which is not a copy, so later
        // changes to the caller's list still show through. A null list stays null, and readers
        // must check for it.
        this.impressionUrls = impressionUrls != null ? Collections.unmodifiableList(impressionUrls) : null;
        this.refreshSeconds = refreshSeconds;
        this.clickUrls = clickUrls != null ? Collections.unmodifiableList(clickUrls) : null;
        this.trackingUrls = trackingUrls != null ? Collections.unmodifiableList(trackingUrls) : null;
        this.orientation = orientation;
        this.timeoutMillis = timeoutMillis;
        this.requestId = requestId;
        this.interstitial = interstitial;
        this.videoSettings = videoSettings;
        this.appInfo = appInfo;
        this.baseUrl = baseUrl;
        this.loadTiming = loadTiming;
        this.reward = reward;
        this.expiryMillis = expiryMillis;
        this.mediaInfo = mediaInfo;
        this.fillTime = fillTime;
        this.loadTime = loadTime;
        this.sdkTimeout = sdkTimeout;
        this.htmlContent = htmlContent;
        this.extras = extras;
        this.metadata = result;
    }

    /**
     * Arguments are mapped by position: snapshot.index goes to refreshSeconds,
     * snapshot.startMillis to loadTime, snapshot.endMillis to sdkTimeout, snapshot.info to
     * mediaInfo and snapshot.json to extras. The remaining values come from snapshot.config and
     * snapshot.adResponse.
     */
    public AdResponse3(AdResponseSnapshot snapshot, gu adSize,
                       VideoSettings videoSettings, AppInfo appInfo, String baseUrl,
                       MediationInterstitialWrapper reward,
                       MediationAdListener.MediationResult result) {
        this(snapshot.adResponse.ˮ͈, adSize, snapshot.config.ȃ,
                snapshot.index, snapshot.config.ą, snapshot.config.岱,
                snapshot.config.ċ, snapshot.config.Ȋ, snapshot.adResponse.ˮ͍,
                snapshot.config.ć, videoSettings, appInfo, baseUrl, snapshot.loadTiming,
                reward, snapshot.config.ˮ͍, snapshot.info, snapshot.config.Ć,
                snapshot.startMillis, snapshot.endMillis, snapshot.config.躆,
                snapshot.json, result);
    }

    @Keep
    public static final class AdResponseSnapshot {
        public final fh adResponse;
        public final fj config;
        public final LoadTiming loadTiming;
        public final ay info;
        public final int index;
        public final long startMillis;
        public final long endMillis;
        public final JSONObject json;

        public AdResponseSnapshot(fh adResponse, fj config,
                                  LoadTiming loadTiming, ay info, int index,
                                  long startMillis, long endMillis, JSONObject json) {
            this.adResponse = adResponse;
            this.config = config;
            this.loadTiming = loadTiming;
            this.info = info;
            this.index = index;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.json = json;
        }
    }
}
