/*
 * Plays a full-screen VAST video with a close button layered over it. The video is either built
 * here from VAST XML in the intent or borrowed from the shared RectAdView. Lifecycle callbacks
 * pause, resize and replay the VASTView, and they close the activity once the video has completed.
 * VastCallbacks reacts to readiness, errors, clicks and tracking events, and RequestService codes
 * 2037, 2059 and 2060 also end the screen. For intent-supplied content, onDestroy reports watch
 * time and the last tracking event, then releases the view and may cache VAST and start the
 * fallback waterfall.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.AdView.AdType;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.adlib.vast.VASTView;

import app.ads.AdLoader;
import app.ads.AdManager;
import app.ads.AdNetwork;
import app.ads.AdPreferences;
import app.ads.AdUtils;
import app.ads.AppResources;
import app.ads.FullScreenAdManager;
import app.ads.ImpressionRequest;
import app.ads.LocationTracker;
import app.ads.MessageHandler;
import app.ads.Request2;
import app.ads.RequestService;
import app.ads.TrackingEvent;
import app.ads.VastActivityRunner;
import app.ads.VastCache;
import app.ads.VastError;
import app.ads.WaterfallType;

public class VASTActivity extends Activity implements View.OnClickListener, MessageHandler {
    private VASTView vastView;
    private ProgressBar progressBar;
    private ViewGroup adContainer;
    /**
     * True only when the intent carried vast_content. The reporting, release and caching in
     * onDestroy apply only then, never to the borrowed RectAdView video.
     */
    private boolean hasVastContent;
    /**
     * Lets reportWatchTime record latency at most once per activity.
     */
    private boolean watchTimeReported;
    /**
     * Taken in onCreate and passed to recordShowLatency as the start of the show interval.
     */
    private long startTime;
    private AdView adView;
    /**
     * Lets onAdReady start playback only while the activity is in the foreground, since onResume
     * starts it otherwise.
     */
    private boolean isResumed;

    /**
     * Static entry to closeActivity, which VastCallbacks uses to close the enclosing activity.
     */
    public static void closeFromCallback(VASTActivity activity) {
        activity.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(AppResources.LayoutRes.ad_vast);
        startTime = System.currentTimeMillis();
        adContainer = (RelativeLayout) findViewById(AppResources.IdRes.ad_container);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressbar);
        String vastContent = getIntent().getStringExtra("vast_content");

        // With vast_content, a new screen-sized VASTView is loaded either from the vast_file URL
        // plus the content or from the content alone. The progress bar stays visible until
        // onAdReady hides it.
        if (!TextUtils.isEmpty(vastContent)) {
            hasVastContent = true;

            String adSrc = getIntent().getStringExtra("ad_src");
            String placement = getIntent().getStringExtra("ad_id");
            AdNetwork network = new AdNetwork(adSrc, "fullscreen");
            network.setPlacement(placement);
            final VastCallbacks vastCallbacks = new VastCallbacks();
            vastView = new VASTView(this, AdUtils.getScreenWidth(), AdUtils.getScreenHeight(), network, AdType.FULL_SCREEN, vastCallbacks);

            vastView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            String vastUrl = getIntent().getStringExtra("vast_file");
            if (!TextUtils.isEmpty(vastUrl)) {
                vastView.loadVastXml(vastUrl, vastContent);
            } else {
                vastView.loadVast(vastContent);
            }
            adContainer.addView(vastView);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Without vast_content, the shared RectAdView is attached to this container and
            // expanded, and its current ad view is cast to VASTView.
            adView = RectAdView.getOrCreate(this);
            adView.attachTo(adContainer);
            adView.expandVideoAd();
            vastView = (VASTView) adView.getCurrentAdView();
            progressBar.setVisibility(View.GONE);
        }

        // Added after the video view, so the button is drawn above it in the container.
        addCloseButton();
        registerMessageHandlers();
    }

    private void addCloseButton() {
        ImageButton closeButton = (ImageButton) LayoutInflater.from(this).
                inflate(AppResources.LayoutRes.custom_close_button, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, AdUtils.dpToPx(10), AdUtils.dpToPx(10), 0);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(this);
        adContainer.addView(closeButton);
    }

    private void registerMessageHandlers() {
        RequestService.getInstance().addListener(2037, this, 0);
        RequestService.getInstance().addListener(2059, this, 0);
        RequestService.getInstance().addListener(2060, this, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adView != null) {
            adView.setAdVisibility(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Pausing here and playing in onResume keeps the video from running while the activity is
        // hidden.
        vastView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A video that finished while the activity was in the background closes it here.
        if (vastView.isCompleted()) {
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // always pass the larger screen side as width (landscape video)
        int width = AdUtils.getScreenWidth();
        int height = AdUtils.getScreenHeight();

        // Example: a portrait 1080x1920 screen gives w=1920 and h=1080, the same as in landscape.
        int w = width > height ? width : height;
        int h = width > height ? height : width;
        vastView.resize(w, h);

        // A completed video is never replayed on resume; the activity closes instead.
        if (!vastView.isCompleted()) {
            vastView.play();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // A borrowed RectAdView that is still expanded is only collapsed. The reporting and
        // release below belong to the intent-content path.
        if (adView != null && adView.isExpanded()) {
            adView.collapseVideoAd();
        } else {
            if (hasVastContent) {
                // Because reportWatchTime ignores every call after the first, code 0 is recorded
                // only if onAdReady never ran. A ready ad was already recorded with 1.
                reportWatchTime(0);
                trackEvent(vastView.getCurrentEvent());
                // The impression URL stored by onAdEvent is cleared once the current event has
                // been sent.
                AdPreferences.getInstance().clearVastImpressionUrl(AdType.FULL_SCREEN);
                vastView.release();
                final String vastUrl = getIntent().getStringExtra("vast_file");
                // Only ads loaded from a vast_file URL trigger VAST caching and the fallback
                // chain, which runs with 1000L.
                if (!TextUtils.isEmpty(vastUrl)) {
                    VastCache.cacheVast(AdType.FULL_SCREEN);
                    AdLoader.runFallbackChain(AdManager.getInstance().getAppConfig().getContext(), WaterfallType.FULL_SCREEN_VAST_CACHE, 1000L);
                }
            }
        }
        RequestService.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void trackEvent(TrackingEvent event) {
        ImpressionRequest request = buildRequest(event);
        request.start();
    }

    private ImpressionRequest buildRequest(TrackingEvent event) {
        // The best location and its data source arrive as a Pair and are set on the request.
        Pair pair = AdManager.getInstance().getBestBestLocationPair();
        ImpressionRequest request = new ImpressionRequest(getIntent().getStringExtra("ad_src"),
                AdType.FULL_SCREEN,
                getIntent().getStringExtra("ad_id"),
                FullScreenAdManager.getInstance().getLatencyRecords());
        request.setLocation((Location) pair.first, (LocationTracker.DataSource) pair.second);
        request.setUnfilled(FullScreenAdManager.getInstance().getDismissedIds());
        // The waterfall is always reported here as not failed with zero failures. Its latency
        // comes from the waterfall_latency extra, which defaults to 0.
        request.setWfFailed(false);
        request.setWfFailedNum(0);
        request.setWfLatency(getIntent().getLongExtra("waterfall_latency", 0L));
        request.setWfDisplayTime(AdManager.getInstance().getServerDelay());

        request.setVastEvents(event);

        return request;
    }

    private void reportWatchTime(int errorCode) {
        // Nothing is recorded for the borrowed video or on any call after the first.
        if (!hasVastContent || watchTimeReported) {
            return;
        }
        FullScreenAdManager.getInstance().recordShowLatency(startTime, errorCode);
        watchTimeReported = true;
    }

    private void closeActivity() {
        // adView is non-null only when the video was borrowed from RectAdView.
        if (adView != null) {
            adView.setAdVisibility(false);
        }
        finish();
    }

    @Override
    public void handleMessage2(Request2 request, Message message) {
        switch (message.what) {
            case 2037:
            case 2059:
            case 2060:
                // Codes 2037, 2059 and 2060 hand this activity to a VastActivityRunner on the UI
                // thread.
                runOnUiThread(new VastActivityRunner(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        closeActivity();
    }

    /**
     * Listener given only to the VASTView built in onCreate from intent content.
     */
    class VastCallbacks implements VASTView.Listener {

        private VastCallbacks() {
        }

        @Override
        public void onAdCompleted(VASTView v) {
            // nothing to do;
        }

        @Override
        public void onAdReady(VASTView v) {
            progressBar.setVisibility(View.GONE);
            // A ready ad in a paused activity stays stopped until onResume calls play.
            if (isResumed) {
                v.play();
            }
            // Records show latency with code 1 once the ad is ready, so the later call from
            // onDestroy is ignored.
            reportWatchTime(1);
        }

        @Override
        public void onAdError(VASTView v, VastError err) {
            // Errors and clicks both end the activity through the same close path.
            closeFromCallback(VASTActivity.this);
        }

        @Override
        public void onAdEvent(VASTView v, TrackingEvent event) {
            // The request is built only to obtain its full URL, which is stored as the pending
            // full-screen impression URL. Nothing is sent from here.
            ImpressionRequest request = buildRequest(event);
            String url = request.getFullUrl();
            // track vast impression
            AdPreferences.getInstance().setVastImpressionUrl(url, AdType.FULL_SCREEN);
        }

        @Override
        public void onAdClicked(VASTView v) {
            closeFromCallback(VASTActivity.this);
        }
    }
}
