/*
 * Decides the next loader step for one waterfall request by fetching an ad list. Cacheable
 * waterfalls try the shared response cache first; otherwise a native ad request is built with
 * filtered network ids, processed, and its message picks the next step. An error hands a
 * dispatcher the request with one more attempt counted, an ad list starts the waterfall loader,
 * and an empty reply schedules a refresh. The attempt count kept in the shared WaterfallState
 * stops fetching after three tries.
 */
package app.ads;

import android.os.Message;

import com.galvidex.adlib.ui.AdView;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdFetchState extends AdLoader2 {

    private AdConfig context;
    private AdPreferences tracker;
    private AdNetworkFilter networkFilter;
    private WaterfallState request;

    public AdFetchState(AdConfig config, AdPreferences preferences, WaterfallState request) {
        context = config;
        tracker = preferences;
        networkFilter = new AdNetworkFilter();
        this.request = request;
    }

    @Override
    public AdLoader2 load() {

        // limit 3 attempts
        if (request.getAttemptCount() < 3) {

            AdView.AdType adType = request.getWaterfall().getAdType();

            // Only the first attempt stamps the start time, so retries keep the original request
            // time.
            if (request.getAttemptCount() == 0) {
                // remember request start
                request.setRequestTime(System.currentTimeMillis());
            }

            // get cached response if applies
            if (isCacheable()) {
                JSONArray cached = GetAdResponseCache.getInstance().getResponse(adType);
                if (cached != null) {
                    try {
                        List<AdRequest2> ads = PingerNativeAdRequest.parseAds(request.getAdType(), cached);
                        // An empty parsed list falls through to a live request instead of starting
                        // a waterfall with nothing to load.
                        if (!ads.isEmpty()) {
                            return new AdWaterfallLoader(context, tracker, ads, request);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, and load carries on to the live
                        // request.
                        e.printStackTrace();
                    }
                }
            }

            // The format is "fullscreen" only for FULL_SCREEN ad types and "image" for every other
            // type; the last argument passes the same cache decision used above.
            PingerNativeAdRequest pingerRequest = new PingerNativeAdRequest(
                    request.getAdType(),
                    adType == AdView.AdType.FULL_SCREEN ? "fullscreen" : "image",
                    isCacheable()
            );
            pingerRequest.setScreenName(adType.getValue());

            pingerRequest.setNetworkIds(
                    networkFilter.getFilteredNetworks(request.getWaterfall()),
                    new HashSet<>()
            );

            pingerRequest.setMultiEnabled(true);
            pingerRequest.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());

            Message msg = pingerRequest.process();

            AppLogger.getInstance().logDebug(request.getWaterfall(), msg.toString());

            if (MessageLabels.isError(msg)) {
                // The request goes on with its attempt count raised by one, so once it reaches 3
                // this method skips fetching and schedules a refresh.
                return new WaterfallDispatcher(context, tracker, request.incrementAttemptCount());
            }
            else if (msg.obj != null) {
                return new AdWaterfallLoader(
                        context,
                        tracker,
                        ((PingerNativeAdRequest.AdListHolder) msg.obj).getAds(),
                        request);
            }
            else {
                // No error and no ad list: refresh after 10 minutes, that is 600000 ms.
                return new AdRefreshScheduler(context.getController(), request.getWaterfall(), 10 * 60 * 1000L);
            }
        }
        else {
            // Attempts used up: refresh after 2 minutes, that is 120000 ms.
            return new AdRefreshScheduler(context.getController(), request.getWaterfall(), 2 * 60 * 1000L);
        }
    }

    /**
     * Only the two VAST cache waterfalls bypass the response cache.
     */
    private boolean isCacheable() {
        switch (request.getWaterfall()) {
            case LREC_VAST_CACHE:
            case FULL_SCREEN_VAST_CACHE:
                return false;
            default:
                return true;
        }
    }
}
