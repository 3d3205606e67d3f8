/*
 * Loads one Flurry native ad in two blocking stages. prepare posts a FlurryFetchTask to the main
 * thread and waits on a zero-permit semaphore until that task has created nativeAd. load then
 * stores the caller's semaphore and starts the fetch, and the FlurryListener callbacks release it
 * on success or error. getResponses returns the single NativeAd built in onFetched, or null if
 * none was built.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.galvidex.adlib.ui.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class FlurryNativeLoader implements AdRequest3<NativeAd> {

    private Semaphore fetchLock;
    private List<NativeAd> ads;
    private AdRequest2 adRequest;
    private AdConfig context;

    FlurryAdNative nativeAd;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {
        this.context = context;
        this.adRequest = adRequest;


        // The Flurry ad is set up on the main thread; wait until that is done.
        Semaphore semaphore = new Semaphore(0, true);
        new Handler(Looper.getMainLooper()).post(new FlurryFetchTask(this, context, config, source, semaphore));
        try {
            semaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<NativeAd> getResponses() {
        return ads;
    }

    class FlurryListener implements FlurryAdNativeListener {

        @Override
        public void onShowFullscreen(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onAppExit(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onClicked(FlurryAdNative flurryAdNative) {
            // Only a Long payload is passed on to NativeAdHelper.handleAdClick; other payloads are
            // ignored.
            if (adRequest.getPayload() != null && adRequest.getPayload() instanceof Long) {
                NativeAdHelper.handleAdClick(context.getContext(), (Long) adRequest.getPayload());
            }
        }

        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onFetched(FlurryAdNative flurryAdNative) {

            // Ads that are expired or not ready build nothing, but still release the load lock
            // below.
            if (flurryAdNative.isReady() && !flurryAdNative.isExpired()) {

                String[] assets = new String[]{"image", "secImage"};
                String source = "source";
                String headline = "headline";
                FlurryAdNativeAsset sourceAsset = flurryAdNative.getAsset(source);
                FlurryAdNativeAsset headlineAsset = flurryAdNative.getAsset(headline);
                FlurryAdNativeAsset imageAsset = null;
                // Takes the first present asset in order, so secImage is used only when image is
                // missing.
                for (String asset : assets) {
                    imageAsset = flurryAdNative.getAsset(asset);
                    if (imageAsset != null) {
                        break;
                    }
                }

                // All three assets are needed; if any is absent, ads is left unset and the caller
                // gets no ad.
                if (imageAsset != null && sourceAsset != null && headlineAsset != null) {
                    NativeAd nativeAd = new NativeAd(imageAsset.getValue(), sourceAsset.getValue(), headlineAsset.getValue());
                    nativeAd.setButtonLabel(adRequest.getAdId());
                    nativeAd.setSponsorLabel(adRequest.getAdText());
                    ads = Arrays.asList(nativeAd);
                    // The Flurry object is cached under this request alongside the NativeAd built
                    // from it.
                    FlurryAdCache.getInstance().put(adRequest, flurryAdNative);
                }
            }

            // Released whether or not an ad was built, so the thread waiting in load resumes.
            if (fetchLock != null) {
                fetchLock.release();
            }
        }

        @Override
        public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
            if (fetchLock != null) {
                fetchLock.release();
            }
        }
    }

    @Override
    public void load(AdView.AdType type, Semaphore lock) {
        // Stored before fetchAd so that a callback arriving during or soon after the fetch can
        // release it.
        this.fetchLock = lock;
        nativeAd.fetchAd();
    }
}
