/*
 * Shows an ad full screen, either by loading content from the intent's "url" extra into a new
 * WebView or by moving the ad's existing view into this activity's container. The activity
 * registers with RequestService for several message codes, and handleMessage2 hands each one to
 * the UI thread as a task: finish, change orientation, or load the downloaded HTML.
 * VideoChromeClient swaps the whole content view for a playing video frame. It shares
 * customViewCallback, videoView and customViewShowing with restoreAdLayout, which rebuilds the ad
 * layout afterwards. onDestroy closes the ad, reports how long it stayed open and unregisters the
 * listener.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;

import java.util.Random;

import app.ads.AdEventTracker;
import app.ads.AdManager;
import app.ads.AdUtils;
import app.ads.AppLogger;
import app.ads.AppResources;
import app.ads.BuildFlags;
import ads.CloseClickListener;
import app.ads.Assertions;
import app.ads.DownloadRequest;
import app.ads.FinishAdExpandTask;
import app.ads.ItemConfig;
import app.ads.LoadHtmlTask;
import app.ads.LocationTracker;
import app.ads.MessageHandler;
import app.ads.MraidBridge;
import app.ads.MraidBridge2;
import app.ads.MraidHtmlBuilder;
import app.ads.OrientationTask;
import app.ads.Request2;
import app.ads.RequestService;
import app.ads.WindowFlags;

public class AdExpandActivity extends Activity implements MessageHandler {

    /**
     * Set in onShowCustomView and used by restoreAdLayout to tell the WebView its full-screen view
     * is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * True only while the video frame replaces the layout; closeAd checks it so restoreAdLayout
     * runs only when videoView and customViewCallback are set.
     */
    private boolean customViewShowing;
    private VideoView videoView;
    private ImageButton closeButton;
    private ProgressDialog loadingDialog;
    private ProgressBar progressBar;
    private WebView webView;
    private AdEventTracker adTracker;
    /**
     * Read from the "ad_type" extra; it chooses the AdView kind in createAdView and how the reused
     * WebView is found inside it.
     */
    private AdView.AdType adType;
    /**
     * Start of the interval reported as close latency in onDestroy.
     */
    private long startTime;
    protected ViewGroup adContainer;
    protected AdView adView;
    /**
     * Tag of the ad's current view; supplies the ad for tracking and HTML building, and the
     * content-ready flag checked after page load.
     */
    private AdView.AdTag adInfo;
    View.OnClickListener closeClickListener = new CloseClickListener(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ad_expand);
        startTime = System.currentTimeMillis();
        adType = (AdView.AdType) getIntent().getSerializableExtra("ad_type");
        adContainer = (RelativeLayout) findViewById(AppResources.IdRes.ad_container);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressbar);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading");
        String url = getIntent().getStringExtra("url");
        createAdView(adType);
        // Depends on createAdView having assigned adView just before.
        adInfo = (AdView.AdTag) adView.getCurrentAdView().getTag();
        Pair<Location, LocationTracker.DataSource> bestLocation = AdManager.getInstance().getBestBestLocationPair();
        adTracker = new AdEventTracker(adInfo.getAd().getNetworkName(), adType, adInfo.getAd().getPlacement());
        // The pair's first value is the location and its second is the source it came from.
        adTracker.setServerLocation(bestLocation.first, bestLocation.second);
        adTracker.setClickUrl(getIntent().getStringExtra("url"));
        // Before the download starts, or a quick answer finds no listener
        registerMessageHandlers();
        if (!TextUtils.isEmpty(url)) {
            // Expanded content comes from a separate URL: load it into a new WebView
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            Random random = new Random();
            webView = new WebView(getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ExpandWebViewClient());
            webView.setWebChromeClient(new VideoChromeClient());
            webView.addJavascriptInterface(MraidBridge.getInstance(), "Android");
            webView.getSettings().setAllowFileAccess(true);
            webView.setLayoutParams(params);
            webView.setId(random.nextInt());
            adContainer.addView(webView);
            progressBar.setVisibility(View.VISIBLE);
            // The result comes back as message 2070, which handleMessage2 turns into HTML and
            // loads through LoadHtmlTask.
            new DownloadRequest(2070, url).start();
        }
        else {
            // Reuse the ad's own WebView; rect ads wrap it in an extra layout
            webView = adType == AdView.AdType.RECT ? (WebView) ((RelativeLayout) adView.getChildAt(0)).getChildAt(0)
                    : (WebView) adView.getChildAt(0);
            // The reused WebView gets this activity's clients, so video and page-finished events
            // reach it while it is shown here.
            webView.setWebChromeClient(new VideoChromeClient());
            webView.setWebViewClient(new ExpandWebViewClient());
            adView.attachTo(adContainer);
            adView.setAdVisibility(true);
        }
        // Inflated without a parent, so its layout params are built and set by hand below.
        closeButton = (ImageButton) LayoutInflater.from(this).inflate(AppResources.LayoutRes.custom_close_button,
                null);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins are in pixels: 10 from the top and 10 from the right edge.
        params.setMargins(0, 10, 10, 0);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(closeClickListener);
        // The ad may supply its own close control, in which case ours stays hidden
        closeButton.setVisibility(getIntent().getBooleanExtra("use_custom_close",
                false) ? View.GONE : View.VISIBLE);
        // Added after the web content, so the RelativeLayout draws it on top.
        adContainer.addView(closeButton);
    }

    /**
     * Every code is registered with this handler; onDestroy removes all of them with a single
     * removeListener(this).
     */
    private void registerMessageHandlers() {
        RequestService.getInstance().addListener(2037, this, 0);
        RequestService.getInstance().addListener(2063, this, 0);
        RequestService.getInstance().addListener(2070, this, 0);
        RequestService.getInstance().addListener(2059, this, 0);
        RequestService.getInstance().addListener(2060, this, 0);
    }

    /**
     * Each branch wraps its view work in a task passed to runOnUiThread, so UI changes run on the
     * main thread.
     */
    @Override public void handleMessage2(Request2 request, Message msg) {
        switch (msg.what) {
            case 2037:
            case 2059:
            case 2060:
                runOnUiThread(new FinishAdExpandTask(this));
                break;
            case 2063:
                // For this code the message object is the WindowFlags that the orientation task
                // applies.
                WindowFlags flags = (WindowFlags) msg.obj;
                runOnUiThread(new OrientationTask(this, flags));
                break;
            case 2070:
                DownloadRequest.BytesResult result = (DownloadRequest.BytesResult) msg.obj;
                MraidHtmlBuilder htmlBuilder = new MraidHtmlBuilder(this);
                // The downloaded bytes are decoded with the platform default charset and then
                // wrapped by the builder together with the ad.
                String html = htmlBuilder.buildHtml(new String(result.getBytes()), adInfo.getAd());
                runOnUiThread(new LoadHtmlTask(this, html));
                break;
            case 2045:
                // The message object is a Pair whose second value is the ItemConfig; its label
                // serves as both the log text and the URL to open, and an empty label does
                // nothing.
                ItemConfig config = (ItemConfig) ((Pair) msg.obj).second;
                if (!TextUtils.isEmpty(config.getLabel())) {
                    // BANNER logs under BANNER; any other type, in practice RECT, logs under LREC.
                    AppLogger.LogArea area = adType == AdView.AdType.BANNER ? AppLogger.LogArea.BANNER
                            : AppLogger.LogArea.LREC;
                    AppLogger.getInstance().logBasic(area, config.getLabel());
                    AdUtils.openUrl(this, config.getLabel());
                }
                break;
        }
    }

    /**
     * Needed because onShowCustomView replaced the whole content view with the video frame. The
     * layout is inflated again and the ad content and close button are moved back into the new
     * container.
     */
    private void restoreAdLayout() {
        videoView.stopPlayback();
        customViewCallback.onCustomViewHidden();
        setContentView(AppResources.LayoutRes.ad_expand);
        RelativeLayout adContainer = (RelativeLayout) findViewById(AppResources.IdRes.ad_container);
        // Without a URL the content lives in adView; with one it is the WebView this activity
        // created.
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            adView.attachTo(adContainer);
        } else {
            // A view that still has a parent cannot be added elsewhere, so it is first detached
            // from the old container.
            removeFromParent(webView);
            adContainer.addView(webView);
        }
        removeFromParent(closeButton);
        adContainer.addView(closeButton);
        customViewShowing = false;
        // The dialog is still up if playback ends before onPrepared has dismissed it.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when the view has no ViewGroup parent.
     */
    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Shared by back press, onDestroy and closeAdOf; it collapses an expanded ad, then leaves
     * video mode if it is active.
     */
    private void closeAd() {
        if (adView.isExpanded()) {
            adView.setDefaultState();
        }
        if (customViewShowing) {
            restoreAdLayout();
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        closeAd();
    }

    /**
     * Latency is measured from onCreate; for example, opened at 1000 ms and destroyed at 6500 ms
     * gives 5500 ms.
     */
    @Override protected void onDestroy() {
        closeAd();
        adTracker.setCloseLatency(System.currentTimeMillis() - startTime);
        adTracker.start();
        // Without a URL the WebView stays with the ad view after this activity ends, so it is
        // detached from this activity's chrome client.
        webView.setWebChromeClient(null);
        // Only the WebView this activity created is destroyed; a reused one is left alive.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            removeFromParent(webView);
            webView.destroy();
        }
        super.onDestroy();
        RequestService.getInstance().removeListener(this);
    }

    /**
     * Takes over HTML5 full-screen views that hold a VideoView and plays the video in place of the
     * ad layout.
     */
    class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener {

        @Override public void onShowCustomView(View view,
                CustomViewCallback customViewCallback2) {
            super.onShowCustomView(view, customViewCallback2);
            customViewCallback = customViewCallback2;
            // Only a FrameLayout whose focused child is a VideoView is taken over; any other
            // custom view goes only to the superclass.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    videoView = (VideoView) frame.getFocusedChild();
                    setContentView(frame);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnPreparedListener(this);
                    videoView.start();
                    customViewShowing = true;
                    // Stays visible until onPrepared reports that the video is ready.
                    loadingDialog.show();
                    // Lets the user rotate the screen while the video plays.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
            super.onShowCustomView(view, customViewCallback2);
        }

        @Override public void onCompletion(MediaPlayer mp) {
            restoreAdLayout();
        }

        @Override public void onPrepared(MediaPlayer mp) {
            loadingDialog.dismiss();
        }
    }

    /**
     * After a page loads and the ad content is marked ready, pushes device capabilities and events
     * through the bridge, then hides the progress bar either way.
     */
    class ExpandWebViewClient extends WebViewClient {

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (adInfo.getContentReady()) {
                // SMS and phone support are both reported from the single telephony feature check.
                final boolean hasPhone = getPackageManager().hasSystemFeature("android.hardware.telephony");
                MraidBridge2.getInstance().setSupportsSms(view, hasPhone);
                MraidBridge2.getInstance().setSupportsTel(view, hasPhone);
                // Calendar support is reported only on API level 14 and above.
                MraidBridge2.getInstance().setSupportsCalendar(view, Build.VERSION.SDK_INT >= 14);
                // Sent in order: viewable, then state "expanded", and "ready" last.
                MraidBridge2.getInstance().injectCallbacks(view, new String[]{
                        "viewableChange", "YES"});
                MraidBridge2.getInstance().injectCallbacks(view, new String[]{
                        "stateChange", "expanded"});
                MraidBridge2.getInstance().injectCallbacks(view, new String[]{"ready"});
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the private WebView to callers outside this class.
     */
    public static WebView getWebView(AdExpandActivity expandActivity) {
        return expandActivity.webView;
    }

    public static ImageButton getCloseButton(AdExpandActivity expandActivity) {
        return expandActivity.closeButton;
    }

    /**
     * Lets code outside the class run closeAd.
     */
    public static void closeAdOf(AdExpandActivity expandActivity) {
        expandActivity.closeAd();
    }

    /**
     * BANNER and RECT reuse or create their view through getOrCreate. Any other type only triggers
     * the assertion and leaves adView unchanged.
     */
    public void createAdView(AdView.AdType adType) {
        switch (adType) {
            case BANNER:
                adView = BannerAdView.getOrCreate(this);
                break;
            case RECT:
                adView = RectAdView.getOrCreate(this);
                break;
            default:
                Assertions.check(BuildFlags.debug, "Only rect and banner supported");
                break;
        }
    }
}
