/*
 * Shows an ad's landing page in an in-app WebView and records how the visit went for click
 * reporting. onCreate reads the intent extras and, when reporting is on, the AdClickRecord whose
 * entry time starts the clock. The web view client then fills that record as pages finish or fail
 * and as links hand off to other apps. A chrome client swaps the screen to a full-screen VideoView
 * and back, sharing mVideoView and its callback with the back key and onDestroy through
 * videoFinished. onDestroy turns the filled record into an AdEventTracker report unless the
 * browser was opened from an expanded ad.
 */
package com.galvidex.adlib.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvidex.adlib.ui.AdView.AdType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.ads.Assertions;
import app.ads.AdClickRecord;
import app.ads.AdEventTracker;
import app.ads.AdManager;
import app.ads.AdUtils;
import app.ads.AppLogger;
import app.ads.AppLogger.LogArea;
import app.ads.AppResources;
import app.ads.BuildFlags;
import app.ads.LocationTracker.DataSource;

/**
 * In built browser for launching from ad click
 */
public class AdLibBrowser extends Activity {

    private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Read from the intent only when mSendReportClick is true, so it is null otherwise; every use
     * below checks that flag first.
     */
    private AdClickRecord mAdInfo;
    /**
     * True when launched from an expanded ad; such visits are not reported in onDestroy.
     */
    private boolean mExpandedReport;
    private RelativeLayout mMainLayout;

    /**
     * Non-null only while a full-screen video from the page is showing; videoFinished treats null
     * as nothing to tear down.
     */
    private VideoView mVideoView;
    /**
     * Callback handed over in onShowCustomView; videoFinished uses it to tell WebView the custom
     * view is hidden.
     */
    private WebChromeClient.CustomViewCallback mVideoCustomViewCallback;

    private boolean mSendReportClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.adlib_browser);

        // A missing extra means reporting is on.
        mSendReportClick = getIntent().getBooleanExtra("send_report_click", true);
        
        // Start counting the time to open the link
        if (mSendReportClick) {
            // Check for AdClickRecord in the intent
            mAdInfo = (AdClickRecord) getIntent().getSerializableExtra("ad_info");
            // The entry time is the base for both the landing and close latencies computed in
            // onDestroy.
            mAdInfo.setEnterAdLibBrowser(System.currentTimeMillis());
        }

        mExpandedReport = getIntent().getBooleanExtra("expanded", false);
        // Kept so videoFinished can put the original layout back after a video replaced the
        // content view.
        mMainLayout = (RelativeLayout) findViewById(AppResources.IdRes.main);

        mProgress = (ProgressBar) findViewById(AppResources.IdRes.progressbar);
        String url = getIntent().getStringExtra("url");
        AdLibWebViewClient client = new AdLibWebViewClient();

        mWebView = (WebView) findViewById(AppResources.IdRes.browser);
        //enable JavaScript for various purposes
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Enable flash player
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Handle url events and give them chance before loading
        mWebView.setWebViewClient(new AdLibWebViewClient());

        // Handle chrome events
        mWebView.setWebChromeClient(new AdLibChromeClient());

        // Support for wide view port settings
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // The starting URL goes through the same routing as in-page links; if it is handed to
        // another app the activity finishes and nothing is loaded.
        if (! client.shouldOverrideUrlLoading(mWebView, url)) {
            // Load the url only if it was not handled outside the browser
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed only while the page has history; otherwise the default
            // handling closes the activity, even during a video.
            if (mWebView.canGoBack()) {
				// Exit video mode
				if (mVideoView != null) {
					// Leaving video mode takes priority over navigating back, so one press does
					// only one of the two.
					videoFinished();
				} else {
					mWebView.goBack();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved; mAdInfo is read again from the intent when onCreate runs
        // on recreation.
        outState.putBoolean("ad_info", mExpandedReport);
        outState.putBoolean("send_report_click", mSendReportClick);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current field values are the defaults, so a missing key keeps what onCreate read
        // from the intent.
        mExpandedReport = savedInstanceState.getBoolean("ad_info", mExpandedReport);
        mSendReportClick = savedInstanceState.getBoolean("send_report_click", mSendReportClick);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Override default configuration change handling
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        // Send Report only if not from expanded ad
        if (mSendReportClick && ! mExpandedReport) {
            // The ad type comes from the "ad_type" intent extra.
            AdEventTracker tracker = new AdEventTracker(mAdInfo.getAdn(), AdType.parseAdType(getIntent()
                    .getStringExtra("ad_type")), mAdInfo.getAdId());

            // Get the best location for tracking
            Pair< ? , DataSource> location = AdManager.getInstance().getBestBestLocationPair();

            // getLandingLatency holds the wall-clock time the first page finished, or 0 if none
            // did; subtracting the entry time gives the load time, e.g. entry at 1000 ms and first
            // finish at 3500 ms reports 2500.
            if (mAdInfo.getLandingLatency() > 0) {
                tracker.setLandingLatency(mAdInfo.getLandingLatency() - mAdInfo.getEnterAdLibBrowser());
            }
            // WebView error codes are negative, so a value below zero means onReceivedError ran;
            // zero is left unreported.
            if (mAdInfo.getLandingErrorCode() < 0) {
                tracker.setLandingErrorCode(mAdInfo.getLandingErrorCode());
            }

            // Close latency spans the whole stay, from entry until this teardown.
            tracker.setCloseLatency(System.currentTimeMillis() - mAdInfo.getEnterAdLibBrowser());

            tracker.setLandingErrorDomain(mAdInfo.getLandingErrorDomain());
            tracker.setLandingErrorStr(mAdInfo.getLandingErrorStr());
            tracker.setLeaveApp(mAdInfo.isLeaveApp());
            tracker.setClickUrl(mAdInfo.getClickUrl());
            tracker.setFinalUrl(mAdInfo.getFinalUrl());
            tracker.setLandingDisplayed(mAdInfo.isLandingDisplayed());
            tracker.setLeaveAppDestination(mAdInfo.getLeaveAppDestination());
            // The pair is typed loosely, so both halves are cast to the types the tracker expects.
            tracker.setServerLocation((Location) location.first, (DataSource) location.second);
            tracker.start();

        }
        // Stops any playing video before the activity goes away; it returns at once when none is
        // showing.
        videoFinished();
        super.onDestroy();
    }

    /**
     * Set the loading progress visible
     * 
     * @param visible
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Handles full-screen video from the page and listens to the player so the spinner and video
     * mode end at the right time.
     */
    class AdLibChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            mVideoCustomViewCallback = callback;
            // Only a FrameLayout whose focused child is a VideoView is taken over; other custom
            // views get no handling here.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    mVideoView = (VideoView) frame.getFocusedChild();
                    // The frame replaces the browser layout; mMainLayout stays referenced so
                    // videoFinished can restore it.
                    setContentView(frame);
                    mVideoView.setOnCompletionListener(this);
                    mVideoView.setOnPreparedListener(this);
                    // The spinner stays up until onPrepared reports the video is ready.
                    setProgressVisible(true);
                    // Lets the user rotate the screen while the video plays.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            videoFinished();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            setProgressVisible(false);
        }
    }

    class AdLibWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            AppLogger.getInstance()
                    .logError(LogArea.BASIC, "Entered onReceivedError method with failing url: " + failingUrl + " description: " + description);
            // Later errors overwrite earlier ones, so the record keeps the last failure.
            if (mSendReportClick) {
                mAdInfo.setLandingErrorCode(errorCode);
                mAdInfo.setLandingErrorDomain(failingUrl);
                mAdInfo.setLandingErrorStr(description);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            AppLogger.getInstance().logDebug(LogArea.BASIC, "Entered shouldOverrideUrlLoading method with url: " + url);
            // leaveApp is both the return value, telling WebView not to load the URL itself, and
            // the signal to close the browser.
            boolean leaveApp = false;
            String leaveAppDestination = "";
            Uri uri = Uri.parse(url);
            
            List<String> actionLinkSchemes = AdManager.getInstance().getAppConfig().getAllowedSchemes();
            Assertions.check(BuildFlags.DEBUG && actionLinkSchemes != null && actionLinkSchemes.size() != 0, "Action link scheme has to be non null and not empty list!!!");

            // Any scheme other than http and https is handed to an ACTION_VIEW intent; leaveApp is
            // set before startActivity, so it stays true even if no activity can take the intent.
            if (! "http".equals(uri.getScheme()) && ! "https".equals(uri.getScheme())) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   leaveApp = true;
                   // Allowed schemes stay in-app: the intent is limited to this package and
                   // leaveApp is false, so the browser stays open.
                   if(actionLinkSchemes.contains(uri.getScheme())) {
                       // It's for app, not external browser
                       leaveApp = false;
                       // Limit to this app
                       intent.setPackage(getPackageName());
                   } else if (url.startsWith("mailto:")) {
                        leaveAppDestination = "Mail";
                       // On these devices send the mail with an encoded body instead
                       if ("DROIDX".equals(android.os.Build.MODEL) || "LG-P500".equals(android.os.Build.MODEL)) {
                           int start = url.indexOf("body=") < 0 ? url.length() : url.indexOf("body=") + "body=".length();
                           String smsTo = url.substring(0, start);
                           String smsBody = url.substring(start);
                           smsBody = URLEncoder.encode(smsBody, "UTF-8");
                           smsBody = smsTo + smsBody;
                           MailTo mailTo = MailTo.parse(smsBody);
                           intent = new Intent(Intent.ACTION_SEND);
                           intent.setType("text/plain");
                           intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
                           intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                           intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                           intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                       }
                    } else if (url.startsWith("tel:")) {
                        leaveAppDestination = "Tel";
                    } else if (url.startsWith("market:")) {
                        leaveAppDestination = "Google Play Store";
                    }

                    // Launches whichever intent was built above, the ACTION_VIEW one or the
                    // ACTION_SEND mail one.
                    startActivity(intent);
               } catch (ActivityNotFoundException e) {
                    AppLogger.getInstance().logError(LogArea.BASIC, "Skipped to start activity because the uri schema can not be treated!");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (AdUtils.isMarketUrl(AdLibBrowser.this, url)) {
                leaveApp = true;
                leaveAppDestination = "Google Play Store";
            }

            if (leaveApp) {
                if(mSendReportClick) {
                    mAdInfo.setLeaveApp(leaveApp);
                    mAdInfo.setLeaveAppDestination(leaveAppDestination);
                }
                
                // Finishing leads to onDestroy, which reports the leave-app fields set just above.
                finish();
            }

            return leaveApp;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLogger.getInstance().logDebug(LogArea.BASIC, "Entered onPageFinished method with url: " + url);
            // A landing latency of 0 means no page has finished yet, so only the first finished
            // page sets the time, the displayed flag and the final URL.
            if (mSendReportClick && mAdInfo.getLandingLatency() == 0) {
                mAdInfo.setLandingLatency(System.currentTimeMillis());
                mAdInfo.setLandingDisplayed(true);
                mAdInfo.setFinalUrl(url);
            }
            setProgressVisible(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.getInstance().logDebug(LogArea.BASIC, "Entered onPageStarted method with url: " + url);
            super.onPageStarted(view, url, favicon);
            // The spinner shows on each page start and is hidden again in onPageFinished.
            setProgressVisible(true);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLogger.getInstance().logDebug(LogArea.BASIC, "Entered shouldInterceptRequest method with url: " + url);
            // Only logs the request; loading is left to the default handling.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Tears down video mode: stops playback, tells WebView the custom view is hidden, and restores
     * the browser layout. Clearing mVideoView makes later calls from completion, the back key or
     * onDestroy return at once.
     */
    private void videoFinished() {
        AppLogger.getInstance().logDebug(LogArea.BASIC, "Entered videoFinished method");
        if (mVideoView == null) {
            return;
        }
        mVideoView.stopPlayback();
        mVideoCustomViewCallback.onCustomViewHidden();
        setProgressVisible(false);
        mVideoView = null;
        setContentView(mMainLayout);
    }

}
