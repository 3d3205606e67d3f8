/*
 * Parses one network's VAST response, takes the media URL picked by BestMediaFileChooser and marks
 * success only when that URL normalizes and validates. It releases the waterfall's semaphore after
 * the check. For the two VAST cache waterfalls, it hands the document and URL to a VastCacheTask
 * as the next state.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView.AdType;

import java.util.concurrent.Semaphore;

/**
 * Checks whether the vast ad of one network parses and has a valid media file URL
 */
public class VastCheckTask extends AdLoadTask {
    /**
     * Stays false unless parsing succeeds and the URL check passes; isComplete returns it.
     */
    boolean success;

    private Semaphore semaphore;
    private AdResponse vastResponse;
    private AdRequest2 adNetwork;
    private AdConfig config;
    private AdPreferences session;

    public VastCheckTask(AdConfig config, AdPreferences session, AdRequest2 adNetwork,
                         AdResponse vastResponse, Semaphore semaphore) {
        this.config = config;
        this.session = session;
        this.adNetwork = adNetwork;
        this.vastResponse = vastResponse;
        this.semaphore = semaphore;
    }

    @Override
    public AdLoader2 load() {

        AdType adType = adNetwork.getTargeting().getAdType();

        AppLogger.getInstance().logInfo(adType, "Checking " + adNetwork.getNetworkType() + " vast ad");

        // Left empty when parsing fails and still passed on; the waterfall only returns the next
        // state when success is true.
        String vastDocument = "";
        String mediaUrl = "";

        BestMediaFileChooser bestMediaFileChooser = new BestMediaFileChooser(config.getContext());
        VastParser vastParser = new VastParser(bestMediaFileChooser);
        if (vastParser.parse(vastResponse.getBody()) == VastError.ERROR_NONE) {
            VastAd vastAd = vastParser.getAd();
            vastDocument = VastXmlUtils.toXml(vastAd.getVastsDocument());
            mediaUrl = vastAd.getPickedMediaFileURL();

            if (!TextUtils.isEmpty(mediaUrl)) {
                String normalizedUrl = AdUtils.normalizeUrl(mediaUrl);
                success = normalizedUrl != null && AdUtils.isValidUrl(normalizedUrl);
            }
        }

        // Released whether or not the check passed, so the waterfall's wait for this task ends.
        if (semaphore != null) {
            semaphore.release();
        }

        AppLogger.getInstance().logInfo(adNetwork.getTargeting().getWaterfall(), "Checked " + adNetwork.getNetworkType() + " vast ad - isSuccess = " + success);

        WaterfallType waterfall = adNetwork.getTargeting().getWaterfall();
        // Other waterfalls get null, so the waterfall counts the response as unfilled even when
        // the ad checked out.
        if (waterfall != WaterfallType.LREC_VAST_CACHE && waterfall != WaterfallType.FULL_SCREEN_VAST_CACHE) {
            return null;
        }

        return new VastCacheTask(config.getContext(), session, adNetwork, vastDocument, mediaUrl);
    }

    @Override
    public boolean isComplete() {
        return success;
    }
}
