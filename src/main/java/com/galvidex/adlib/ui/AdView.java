/*
 * Hosts one ad placement and runs a waterfall of ad networks for it, showing the first network
 * that fills before its timeout. requestAd passes a screen limit check and then a per-network
 * limit check, whose results are handled in the SCREEN_LIMIT_CHECKED and AD_NETWORK_LIMIT_CHECKED
 * cases of handleMessage; a network-specific method then builds a view, tags it with an AdTag and
 * arms a timeout. Responses, SDK callbacks, failures and timeouts all pass through the Handler
 * into handleMessage, which calls displayAdView on success or advanceQueue to try the next
 * network. When a list runs out, a new list is fetched while fewer than three fetches have been
 * made, and after that the default ad is shown. After a display, a RequestTimeoutTask schedules
 * the next refresh, and an ad that loads while no refresh is due is parked in cachedView for the
 * next request.
 */
package com.galvidex.adlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;
import com.jirbo.adcolony.AdColonyNativeAdView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.galvidex.adlib.activities.ActivityWrapper;
import com.galvidex.adlib.vast.VASTView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimerTask;

import app.ads.Account2;
import app.ads.AdColonyAdNetwork;
import app.ads.AdConfig3;
import app.ads.AdContext;
import app.ads.AdErrorHandlerTask;
import app.ads.AdHistoryManager;
import app.ads.AdLimitManager;
import app.ads.AdListenerBase;
import app.ads.AdLoader;
import app.ads.AdManager;
import app.ads.AdNetwork;
import app.ads.AdPosition;
import app.ads.AdPreferences;
import app.ads.AdRequest4;
import app.ads.AdResponse;
import app.ads.AdSizes;
import app.ads.AdUtils;
import app.ads.AdViewConfig;
import app.ads.AdViewController;
import app.ads.AdVisibilityTask;
import app.ads.AttachAdToLayoutTask;
import app.ads.AdWaterfallRequest;
import app.ads.AiMatchAdNetwork;
import app.ads.AiMatchAdRequest;
import app.ads.AmazonAdNetwork;
import app.ads.AppLogger;
import app.ads.AppLogger.LogArea;
import app.ads.AppResources;
import app.ads.Assertions;
import app.ads.AttAdNetwork;
import app.ads.BuildFlags;
import app.ads.CachedAd;
import app.ads.CachedVast;
import app.ads.CloseExpiredAdTask;
import app.ads.CloseShownAdTask;
import app.ads.CountryCodes;
import app.ads.CryptoHelper;
import app.ads.RequestService;
import app.ads.FinishAdTask;
import app.ads.FlurryAdNetwork;
import app.ads.GetAdResponseCache;
import app.ads.GoogleAdExchangeAdNetwork;
import app.ads.GoogleAdRequest;
import app.ads.ImpressionRequest;
import app.ads.InMobiAdNetwork;
import app.ads.InMobiAdRequest;
import app.ads.InneractiveAdNetwork;
import app.ads.InneractiveAdRequest;
import app.ads.ItemConfig;
import app.ads.JumpTapAdRequest;
import app.ads.JumptapAdNetwork;
import app.ads.KeywordManager;
import app.ads.LoadAdHtmlTask;
import app.ads.LocationTracker;
import app.ads.MessageHandler;
import app.ads.MessageLabels;
import app.ads.MillennialBaseAdNetwork;
import app.ads.MoPubAdRequest;
import app.ads.MopubAdNetwork;
import app.ads.MraidBridge;
import app.ads.MraidBridge2;
import app.ads.MraidHtmlBuilder;
import app.ads.NativeAdListener;
import app.ads.NexageAdNetwork;
import app.ads.NexageAdRequest2;
import app.ads.OpenXAdNetwork;
import app.ads.OpenXRequest2;
import app.ads.HouseAdNetwork;
import app.ads.PreFetchRunnable;
import app.ads.ProfileKeys;
import app.ads.ReloadAdTask;
import app.ads.ReplaceAdTask;
import app.ads.Request2;
import app.ads.RubiconAdRequest;
import app.ads.RubiconAdapter;
import app.ads.SessionDepthHelper;
import app.ads.ShowTaggedAdTask;
import app.ads.SmaatoAdapter;
import app.ads.SmaatoRequest;
import app.ads.Story;
import app.ads.Story.AdStateListener;
import app.ads.Story.AdStatus;
import app.ads.Story.StoryStateListener;
import app.ads.AdError2;
import app.ads.StoryEvent;
import app.ads.TimerHolder;
import app.ads.TrackingEvent;
import app.ads.VastCache;
import app.ads.VastError;
import app.ads.PlayVastAdTask;
import app.ads.VideoFinishRunnable;
import app.ads.VerveAdNetwork;
import app.ads.VerveAdRequest;
import app.ads.VideoFinishTask;
import app.ads.VideoFinishTask2;
import app.ads.ViewSnapshotTask;
import app.ads.WaterfallType;
import app.ads.YpAdRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements Handler.Callback so network results, timers and limit answers are all handled in
 * handleMessage on the thread that built the view; subclasses supply the ad type and the mute and
 * close buttons.
 */
public abstract class AdView extends RelativeLayout implements Handler.Callback, View.OnClickListener, MessageHandler {
	
	/** A loaded view kept until the next ad request shows it */

	protected View cachedView;
	/**
	 * muteVideoAd sets an icon on this button without a null check, so it must be assigned before
	 * any in-feed video is made visible; this class only reads it.
	 */
	protected ImageButton muteButton;

	
	/**
	 * Enumeration of ad types
	 */
	public enum AdType {
		/**
		 * The string value is the form used in configuration and limit checks; parseAdType matches
		 * it exactly and case-sensitively, so "lrec" gives RECT but "LREC" gives null.
		 */
		BANNER("banner"), RECT("lrec"), FULL_SCREEN("fullscreen"), NATIVE_AD("inboxnative"), VIDEO_REWARD("videoreward");

		private String value;

		private AdType(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Linear search over all constants; an unknown string trips the debug-only assertion and
		 * then returns null, so callers must cope with null.
		 */
		public static AdType parseAdType(String val) {
			for (AdType adType : AdType.values()) {
				if (adType.getValue().equals(val)) {
					return adType;
				}
			}
			Assertions.check(BuildFlags.DEBUG, "Unknown ad type: " + val);
			return null;
		}

	}

	/**
	 * Enum of custom events that cause ads to reload
	 */
	public enum AdEvent {		
		/**
		 * Each constant is a trigger passed to requestAd, and shouldRequestAd decides per constant
		 * whether the trigger may start a new request.
		 */
		REQUEST_AD_TIME_TASK, PRE_FETCH, SWITCH_SCREEN, CLOSE_EXP_AD, IDLE, SHOW_SOFT_KEYBOARD, SEND_MESSAGE, HIDE_SOFT_KEYBOARD, VIDEO_FINISHED, BACK_PRESSED_KAU, CLICKED_HIDE_KAU_ZONE, LANDSCAPE, INIT, ON_BUTTON_CLOSE
	}

	/**
	 * Screens that can show ads, matched by their simple class name
	 */
	public enum ScreenName {
		/**
		 * Screens are matched by the simple class name of the screen, and toString gives the
		 * display name instead of the constant name.
		 */
		INBOX("Recents", "Inbox"),
		CONVERSATION("Conversation", "Conversation view"),
		/**
		 * Shares its display name with CONVERSATION, so toString cannot tell these two screens
		 * apart.
		 */
		BSM_CONVERSATION("BSMConversation", "Conversation view"),
		FAVORITES("MainScreen", "Favorites"),
		GET_MINUTES("GetMinutes", "Get Minutes");

		private String simpleClassName;
		private String displayName;

		ScreenName(String simpleClassName, String displayName) {
			this.simpleClassName = simpleClassName;
			this.displayName = displayName;
		}

		public String getSimpleClassName() {
			return simpleClassName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		/**
		 * Exact, case-sensitive match on the simple class name, for example "Recents" gives INBOX;
		 * any name not listed returns null.
		 */
		public static ScreenName fromString(String s) {
			for (ScreenName screen : values()) {
				if (screen.getSimpleClassName().equals(s)) {
					return screen;
				}
			}
			return null;
		}
	}

	/**
	 * Static, so it is shared by every AdView; VAST, Flurry, AdColony and Inneractive views are
	 * built on it and clicks are routed through it, so it must be set before those paths run.
	 */
	protected static ActivityWrapper activityWrapper;

	/**
	 * Static counter whose values only label RequestTimeoutTask instances in log lines; each
	 * constructor call resets it to zero, so ids restart whenever any AdView is created.
	 */
	private static long requestCounter = 0;

	/**
	 * Byte table read by decodeString.
	 */
	private static final byte[] scrambleKey = { 113, -41, -29, -114 };
	/**
	 * Guards flurryAdPool, which is touched from Flurry callbacks as well as from the handler
	 * thread.
	 */
	private Object poolLock = new Object();

	private static int defaultPriority = 7;

	/**
	 * The pending refresh timer; while it is non-null, shouldRequestAd refuses the event-driven
	 * triggers, so an external event cannot start a request in the middle of a display period.
	 */
	private RequestTimeoutTask requestTimeTask;

	
	/**
	 * Task that triggers the next ad request
	 *
	 */
	class RequestTimeoutTask extends TimerTask {

		/**
		 * Only identifies the task in log lines.
		 */
		private long requestId;

		public RequestTimeoutTask(long requestId) {
			this.requestId = requestId;
		}

		@Override
		public void run() {
			AppLogger.getInstance().logDebug(getAdType(), "Request get ad time task passed! Id: " + requestId);
			// Inside run of a one-shot TimerTask, cancel() returns false because the single
			// execution is already under way; the message moves the follow-up request from the
			// Timer thread to the Handler's thread.
			if (!cancel()) {
				handler.sendEmptyMessage(REQUEST_AD_TIMED_OUT);
			}

		}

		public long getRequestId() {
			return requestId;
		}
	}

	
	/**
	 * Task that times outs an ad request
	 *
	 */
	class AdTimeoutTask extends TimerTask {

		/**
		 * Construction time is the start of the load, used later by recordElapsed.
		 */
		public AdTimeoutTask(View v) {
			this.view = v;
			startTime = System.currentTimeMillis();
		}

		private View view;
		/**
		 * The four timings below feed recordAdEvent: elapsed is load time, and paused is the gap
		 * between content arriving and display.
		 */
		private long startTime;
		private long pauseStart;
		private long elapsedTime;
		private long pausedDuration;

		@Override
		public void run() {
			AdTag tag = (AdTag) view.getTag();
			Message msg = new Message();
			msg.obj = view;
			msg.what = AD_TIMEDOUT;
			handler.sendMessage(msg);
			// The message is sent first; if no load time was recorded, the full display duration
			// is reported as elapsed, so a 5000 ms timeout with nothing recorded reports 5000 ms.
			elapsedTime = (elapsedTime != 0) ? elapsedTime : tag.getAd().getDisplayDuration();
			// Overwrites any paused time, since a timed-out ad was never displayed.
			pausedDuration = tag.getAd().getDisplayDuration();
		}

		public void recordElapsed() {
			// Called from resetAdState and handleAdFailure; for a task created at t=0 and content
			// ready at t=1200, elapsed becomes 1200 ms.
			elapsedTime = System.currentTimeMillis() - startTime;
		}

		public void recordPausedDuration() {
			// Measured from markPauseStart; content ready at t=1200 and displayed at t=1500 gives
			// 300 ms.
			pausedDuration = System.currentTimeMillis() - pauseStart;
		}

		public void markPauseStart() {
			pauseStart = System.currentTimeMillis();
		}

		public long getElapsedTime() {
			return elapsedTime;
		}

		public long getPausedDuration() {
			return pausedDuration;
		}
	}

	/**
	 * A wrapper object holding information about an ad
	 *
	 */
	public class AdTag {

		/**
		 * The network this view was built for; its display duration is the load timeout and its
		 * expiry time is the minimum play and refresh time.
		 */
		private AdNetwork ad;
		private AdTimeoutTask timerTask;
		/**
		 * Set only for server-request networks; handleMessage compares it with the request carried
		 * by a response to drop stale responses.
		 */
		private AdRequest4 request;
		/**
		 * Values set in this class: 3 while loading, 4 once content has arrived, 1 once displayed,
		 * and 0 or 2 on failure; AD_TIMEDOUT ignores views already in state 1.
		 */
		private int state;
		/**
		 * True only for MRAID responses; it makes setWebViewLayout and onPageFinished send MRAID
		 * position and feature data.
		 */
		private boolean contentReady;
		/**
		 * Set when a MoPub click URL is loaded inside the view, so that the next navigation is
		 * allowed through once.
		 */
		private boolean redirecting;
		private String html;
		private String requestId;
		/**
		 * Once set, late callbacks for this view are ignored and handleAdFailure does not advance
		 * the queue a second time.
		 */
		private boolean timedOut;
		/**
		 * Number of exhausted lists before this ad was shown, plus one for a default house image;
		 * reported as the failure count.
		 */
		private int priority;
		/**
		 * Milliseconds from the start of the request cycle to the display of this ad.
		 */
		private long loadTime;
		/**
		 * Toggled by MuteClickListener on each tap and forced to true by muteVideoAd; true goes
		 * with the mute drawable.
		 */
		private boolean visible;
		/**
		 * Milliseconds of playback accumulated by pausePlayTimer, compared with the ad's expiry
		 * time.
		 */
		private long playTime;
		private long playStartTime;
		/**
		 * Stays true until the video completes, fails, is collapsed or has played for its expiry
		 * time; while true on an in-feed RECT ad, refresh requests are held back.
		 */
		private boolean playValid;
		/**
		 * True for video-style views (VAST, in-feed Inneractive and AdColony), which get full
		 * screen width, a black background and mute handling.
		 */
		private boolean inFeed;
		/**
		 * Holds the Flurry native object so displayAdView can set its tracking view and
		 * destroyPreviousView can release it.
		 */
		private Object nativeAd;

		/**
		 * State starts at 0 and play starts as valid, so a video counts as active until something
		 * marks it finished.
		 */
		public AdTag(AdNetwork ad) {
			this.ad = ad;
			timedOut = false;
			visible = true;
			playValid = true;
		}

		public AdTimeoutTask getTimerTask() {
			return timerTask;
		}

		public void setTimerTask(AdTimeoutTask task) {
			this.timerTask = task;
		}

		public AdRequest4 getRequest() {
			return request;
		}

		public void setRequest(AdRequest4 request) {
			this.request = request;
		}

		public AdNetwork getAd() {
			return ad;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public boolean getContentReady() {
			return contentReady;
		}

		public void setContentReady(boolean ready) {
			contentReady = ready;
		}

		public void setRedirecting(boolean redirecting) {
			this.redirecting = redirecting;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		public String getHtml() {
			return html;
		}

		public String getRequestId() {
			return requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public boolean getTimedOut() {
			return timedOut;
		}

		public void setTimedOut(boolean timedOut) {
			this.timedOut = timedOut;
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public long getLoadTime() {
			return loadTime;
		}

		public void setLoadTime(long loadTime) {
			this.loadTime = loadTime;
		}

		public void setInFeed(boolean inFeed) {
			this.inFeed = inFeed;
		}

		public boolean getInFeed() {
			return inFeed;
		}

		public boolean getVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setPlayValid(boolean playValid) {
			this.playValid = playValid;
		}

		public boolean getPlayValid() {
			return playValid;
		}

		public void startPlayTimer() {
			playStartTime = System.currentTimeMillis();
		}

		public void pausePlayTimer() {
			// Counts only a running, still-valid playback, and zeroes the start time so a second
			// pause does not add the same span twice.
			if (playValid && (playStartTime != 0)) {
				long duration = System.currentTimeMillis() - playStartTime;
				playStartTime = 0;
				playTime += duration;
				// Example: expiry 15000 ms, with 9000 ms then 7000 ms of playback gives 16000 ms,
				// which is not below 15000, so the video is no longer valid and refreshing may
				// resume.
				playValid = playTime < ad.getExpiryTime();
				AppLogger.getInstance().logDebug(getAdType(),
						"Paused video ad after " + duration + " ms. The current ad has " + playTime + " ms total play time. The ad minDisplayTime is " + ad.getExpiryTime() + ". isValid = " + playValid);
			}
		}

		public Object getNativeAd() {
			return nativeAd;
		}

		public void setNativeAd(Object nativeAd) {
			this.nativeAd = nativeAd;
		}
	}

	/**
	 * One AdContext per tried network in the current list; cleared by showAdList and attached to a
	 * latency report only when that report is sampled.
	 */
	private List<AdContext> adEvents;
	/**
	 * Networks still to try; the head is the one being tried, and advanceQueue removes it before
	 * moving on.
	 */
	private List<AdNetwork> adQueue;
	private boolean idle;
	// Whether closing the ad hides the view; the rect keeps it.
	protected boolean hideOnClose = true;
	/**
	 * Bound to the Looper of the thread that constructs the view, so all handleMessage work runs
	 * there.
	 */
	private Handler handler;
	private MraidHtmlBuilder htmlProcessor;
	/**
	 * Set when a VAST network fails; the next RECT display then asks VastCache to make sure a VAST
	 * ad is cached. requestAd clears it at the start of each cycle.
	 */
	private boolean vastCacheFailed;
	/**
	 * Number of list fetches in this cycle; raised on PRE_FETCH_AD_COMPLETED and zeroed on
	 * display, and at three, failures fall back to the default ad.
	 */
	private int fetchAttempts;
	/**
	 * Names of networks that failed or timed out in the current list, sent as unfilled in latency
	 * reports.
	 */
	private List<String> failedNetworks;
	/**
	 * Start of the current request cycle; retries leave it alone, so a reported latency covers
	 * every attempt in the cycle.
	 */
	private long requestStartTime;
	/**
	 * These codes share one switch with the literal response codes in handleMessage, so every
	 * value has to stay distinct from those.
	 */
	private static final int AD_LIST_LOADED = 2005;
	private static final int SHOW_DEFAULT_AD = 2027;
	private static final int MILLENNIAL_REQUEST_FAILED = 2029;
	protected static final int REQUEST_AD_TIMED_OUT = 2047;
	protected static final int AD_TIMEDOUT = 2031;
	protected static final int AD_FETCH_PENDING = 2030;
	private static final int AD_VISIBILITY = 2045;
	private static final int MILLENNIAL_REQUEST_COMPLETE = 2054;
	private static final int MILLENNIAL_REQUEST_ERROR = 2055;
	private static final int AD_NETWORK_LIMIT_CHECKED = 2079;
	private static final int SCREEN_LIMIT_CHECKED = 2080;
	/**
	 * At most one Inneractive player exists at a time; requestInneractiveAd only builds one when
	 * this is null, and InneractiveVideoAd.destroy resets it.
	 */
	private InneractiveVideoAd inneractiveAd;
	protected static final int AD_COMPLETED = 2056;
	private static final int AD_CLICKED = 2085;
	private static final int PRE_FETCH_AD_COMPLETED = 2081;
	private static final int EXPAND_COMPLETED = 2090;
	private static final int RESIZE_COMPLETED = 2091;
	private static final int FLURRY_AD_CLICKED = 2092;
	protected static final int IMAGE_AD_COMPLETED = 2057;

	/**
	 * Flurry natives whose load timed out are kept here, so they can be shown if they finish
	 * loading later; reads and writes go through poolLock.
	 */
	private ArrayList<FlurryAdNative> flurryAdPool;

	/**
	 * Display time of the last shown ad, the larger of the server timestamp and the ad's expiry;
	 * reported as waterfall display time.
	 */
	private long adTimeout;

	/**
	 * Lists exhausted so far in this cycle; advanceQueue raises it before each re-fetch, and
	 * requestAd zeroes it at the start of a cycle.
	 */
	private int failureCount;
	
	/**
	 * Filled from AdPreferences.getUserAgent() and passed as the user-agent value of several
	 * network requests.
	 */
	protected String publisherId;

	private String deviceId;

	/**
	 * True while an MRAID, VAST or Amazon ad is expanded; passed to click handling and stops a
	 * failed list from replacing the ad with the default.
	 */
	private boolean expanded = false;
	
	// cleared once the first ad has been displayed
	protected boolean initialLoad = true;

	/**
	 * False while an in-feed video plays or an Amazon ad is expanded; the refresh timer then
	 * cancels itself, and newly loaded ads are parked in cachedView instead of being shown.
	 */
	protected boolean refreshing = true;

	/**
	 * The current ad view
	 */
	private View currentView;

	/**
	 * Set by setResizedState and cleared by setDefaultState.
	 */
	private boolean resized;

	// set while a waterfall request is pending
	protected AdWaterfallRequest adLoader;

	/**
	 * Set by PRE_FETCH and cleared once the list arrives; while set, the refresh timer cancels
	 * itself instead of starting a second request.
	 */
	private boolean preFetched = false;
	/**
	 * Read as dp by displayAdView and the expand and collapse code, which convert them with
	 * AdUtils.dpToPx.
	 */
	public int width;
	public int height;

	/**
	 * Returns the current ad view based on the view hierarchy
	 * @return
	 */
	public View getCurrentAdView(){
		// A banner holds the ad view directly; every other type holds the container built in
		// displayAdView, whose first child is the ad.
		if(getAdType() == AdType.BANNER){
			return getChildAt(0);
		}
		if(getChildAt(0) != null){
			return ((RelativeLayout)getChildAt(0)).getChildAt(0);
		}
		else{
			return null;
		}
		
	}
	public AdView(Context context) {
		super(context);
		// Resets the shared counter, so timer ids in logs restart from zero for each new AdView.
		requestCounter = 0;
		// Millennial logging is at level 3 only while SDK logging is enabled, and off otherwise.
		MMLog.setLogLevel(AppLogger.getInstance().isLogEnabled(LogArea.SDK) ? 3 : 0);
		publisherId = AdPreferences.getInstance().getUserAgent();
		failedNetworks = new ArrayList<String>();
		adEvents = new ArrayList<AdContext>();
		adQueue = new ArrayList<AdNetwork>();
		handler = new Handler(this);
		htmlProcessor = new MraidHtmlBuilder(context);
		String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to the configured device id when the platform returns no ANDROID_ID.
		deviceId = (androidId != null) ? androidId : AdManager.getInstance().getAppConfig().getDeviceId();
		flurryAdPool = new ArrayList<FlurryAdNative>();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundDrawable(this.getResources().getDrawable(AppResources.DrawableRes.ad_border));
		// Registration for AD_VISIBILITY dispatches happens at once, so a new view responds to
		// them before any ad is shown.
		sendInitMessage();
	}

	/**
	 * Registers for ad visibility events
	 */
	private void sendInitMessage() {
		// setAdVisibility removes this listener when hidden and adds it again when shown, so
		// hidden views do not act on visibility dispatches.
		RequestService.getInstance().addListener(AD_VISIBILITY, this, 0);
	}

	/**
	 * Set whether or not an ad shows
	 * @param visible
	 */
	public void setAdVisibility(boolean visible){
		// Listener and video work run only on an actual change, but setVisibility still runs every
		// time.
		int val = (visible) ? View.VISIBLE : View.GONE;
		if(val != getVisibility()){
			View ad = getCurrentAdView();
			if(visible){
				sendInitMessage();
			}
			else{
				RequestService.getInstance().removeListener(this);
			}
			if(ad != null){
				AdTag tag = (AdTag)ad.getTag();
				// Only in-feed video needs this: showing resumes it muted, and hiding pauses it so
				// the play timer stops counting.
				if(tag.getInFeed()){
					if(visible){
						muteVideoAd(ad, tag);
					}
					else{
						pauseVideoAd(ad, tag);
					}	
				}		
			}	
		}
		setVisibility((visible) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Mute the native video ads
	 * @param ad
	 * @param tag
	 */
	private void muteVideoAd(View ad, AdTag tag) {
		// Marks the ad as muted and shows the mute icon before any playback resumes.
		tag.setVisible(true);
		muteButton.setImageDrawable(this.getResources().getDrawable(AppResources.DrawableRes.mute));
		// A still-valid video resumes muted and stops refresh; refresh stays off until the video
		// completes or runs out its play time.
		if(tag.getPlayValid()){
			setRefreshing(false);
			tag.startPlayTimer();
			// The Inneractive player view is checked first, since it is neither an AdColony nor a
			// VAST view.
			if(inneractiveAd != null && ad == inneractiveAd.getPlayer().getView()){
				inneractiveAd.getPlayer().start();
			}
			else if(ad instanceof AdColonyNativeAdView){
				((AdColonyNativeAdView) ad).resume();
				((AdColonyNativeAdView) ad).setMuted(true);
			}
			else if(ad instanceof VASTView){
				((VASTView)ad).play();
				((VASTView)ad).setMuted(true);
			}
		}
		else{
			// A finished video is replaced; refreshing must be switched back on before the
			// request, because with it off displayAdView would park the new ad in cachedView
			// instead of showing it.
			if(ad instanceof VASTView){
				((VASTView)ad).replay();
			}
			setRefreshing(true);
			requestAd(AdEvent.VIDEO_FINISHED);
		}
	}
	
	/**
	 * Pause the native video ads
	 * @param ad
	 * @param tag
	 */
	private void pauseVideoAd(View ad, AdTag tag) {
		// Play time is banked first, so playValid already reflects this pause when the next
		// visibility change checks it.
		tag.pausePlayTimer();
		// An Inneractive player in full screen keeps playing when the in-feed view is hidden.
		if(inneractiveAd != null && ad == inneractiveAd.getPlayer().getView() && !inneractiveAd.isFullscreen()){
			inneractiveAd.getPlayer().pause();
		}
		else if(ad instanceof AdColonyNativeAdView){
			((AdColonyNativeAdView) ad).pause();
		}
		else if(ad instanceof VASTView){
			((VASTView)ad).pause();
		}
	}

	/**
	 * Set whether or not refreshing is occurring
	 * @param onoff
	 */
	public void setRefreshing(boolean onoff) {
		refreshing = onoff;
	}

	public boolean isIdle() {
		return idle;
	}

	/**
	 * True while a waterfall request for this view is out.
	 */
	public boolean isLoading() {
		return adLoader != null;
	}

	/**
	 * True while the shown ad is a video that has not finished.
	 */
	public boolean isVideoPlaying() {
		// Needs the AdTag type check because currentView may still be untagged or hold another
		// tag.
		return currentView != null && currentView.getTag() instanceof AdTag && ((AdTag) currentView.getTag()).getInFeed() && ((AdTag) currentView.getTag()).getPlayValid();
	}

	/**
	 * Set whether or not no refreshing is occurring
	 * @param idle
	 */
	public void setIdle(boolean idle) {
		this.idle = idle;
	}
	
	/**
	 * Attach view to a layout
	 * @param root
	 */
	public void attachTo(ViewGroup root) {
		attachToWithVisibility(root, true);
	}

	/**
	 * Attach view to layout with visibility
	 * @param root
	 * @param visible
	 */
	public void attachToWithVisibility(ViewGroup root, boolean visible) {
		// Captures the current ad before detaching, so it can be put back when the view moves to a
		// new parent.
		View view = getChildAt(0);
		if (this.getParent() != null) {
			if (root != this.getParent()) {
				// The override of removeAllViews is bypassed on purpose with super, clearing
				// children before this view leaves its old parent; the old parent is assumed to be
				// a RelativeLayout.
				super.removeAllViews();
				((RelativeLayout) this.getParent()).removeView(this);
				if (view != null)
					this.addView(view);
				else if (AdManager.getInstance().getDefaultAd(getAdType()) != null)
					showAdList(AdManager.getInstance().getDefaultAd(getAdType()));
			}
		}

		// This view is added only to an empty root, so a root that already has children, including
		// this view, is left as it is.
		if (root != null && root.getChildCount() == 0) {
			setAdVisibility(visible);
			root.addView(this);
		}
	}

	/**
	 * Set the layout for a webview
	 * @param ad
	 */
	public void setWebViewLayout(WebView ad) {
		// Sends MRAID geometry only for MRAID ads whose content has arrived.
		AdTag tag = (AdTag)ad.getTag();
		if(tag.getContentReady()){
			Rect r = AdUtils.getScreenRect(this.getContext());
			
			// The ad is placed at the bottom of the screen: on a 1920 px tall screen with height
			// 50, the y offset is 1870; width and height are passed as stored, without dp
			// conversion.
			MraidBridge2.getInstance().setDefaultPosition(ad, 0, r.height() - height, width, height);
			MraidBridge2.getInstance().setCurrentPosition(ad, 0, r.height() - height, width, height);
			MraidBridge2.getInstance().setMaxSize(ad, r.width(), r.height());
			MraidBridge2.getInstance().setScreenSize(ad, r.width(), r.height());
		}
	}

	/**
	 * Cancels and forgets the refresh timer; a null timer is what lets the event-driven triggers
	 * through in shouldRequestAd.
	 */
	public void clearRequestAdTimer() {
		if(requestTimeTask!=null){
			AppLogger.getInstance().logInfo(getAdType(), "Clear request ad time task! Id: "+requestTimeTask.getRequestId());
			requestTimeTask.cancel();
			requestTimeTask = null;
		}
	}
	
	/**
	 * Check to see if we should request an ad
	 * @param action
	 * @return
	 */
	private boolean shouldRequestAd(AdEvent action) {
		AppLogger.getInstance().logInfo(getAdType(), String.format("GA = [Action: %s, Req: %s, Type: %s, isRefresh: %s, Count= %s]", action, (null == adLoader), getAdType().getValue(), refreshing, fetchAttempts));
		// For a RECT whose ad is an in-feed video that has not finished, every trigger except
		// PRE_FETCH is refused.
		boolean isVideoActive = false;
		if(getAdType() == AdType.RECT){
			View child = this.getCurrentAdView();
			if(child != null){
				AdTag tag = (AdTag)child.getTag();
				if(tag != null && tag.getInFeed() && tag.getPlayValid()){
					isVideoActive = true;
				}
			}	
		}
		
		boolean result = false;
		switch (action) {
			// A fetch retry always goes through, and it drops any waterfall marker so the new list
			// fetch is not blocked.
			case PRE_FETCH:
				adLoader = null;
				result = true;
				preFetched = true;
				break;
			case REQUEST_AD_TIME_TASK: {
				// When refreshing is off, or a prefetch, video or waterfall is in progress, the
				// timer cancels itself instead of requesting; displayAdView schedules a new one
				// after the next display.
				if (!refreshing) {
					clearRequestAdTimer();
					result = false;
				} else if (null == adLoader) {
					if (!preFetched && !isVideoActive) {
						result = true;
					}
					else {
						clearRequestAdTimer();
					}
				} else if (null != adLoader) {
					clearRequestAdTimer();
				}
				break;
			}

			case SWITCH_SCREEN:
				// Screen switches are ignored until the first ad has shown, otherwise they fall
				// through to the general rule below.
				if (initialLoad) {
					break;
				}
			case LANDSCAPE:
			case SEND_MESSAGE:
			case IDLE:
			case HIDE_SOFT_KEYBOARD:
			case INIT:
			case BACK_PRESSED_KAU:
			case ON_BUTTON_CLOSE:
			case CLICKED_HIDE_KAU_ZONE:
			case CLOSE_EXP_AD:
			case VIDEO_FINISHED:
				// Event triggers go through only when no refresh is scheduled, so an ad in its
				// display period is not replaced early.
				if(requestTimeTask == null && !isVideoActive){
					result = true;
				}
				break;
			case SHOW_SOFT_KEYBOARD:{				
				// The keyboard also defers to a parked ad, so a cached view is not thrown away by
				// this trigger.
				if(requestTimeTask==null && !isVideoActive && cachedView == null){
					result = true;
				}
				break;
			}
		}
		return result;
	}

	
	/**
	 * Request an ad
	 * @param action
	 */
	public synchronized void requestAd(AdEvent action){
		// Synchronized together with displayAdView, because it is reached both from the handler
		// and from listener callbacks.
		if(shouldRequestAd(action)){
			// A parked ad is shown at once with no network work; displayAdView clears cachedView
			// afterwards.
			if (cachedView != null) {
				AdTag tag = (AdTag)cachedView.getTag();
				AdNetwork ad = tag.getAd();
				AppLogger.getInstance().logInfo(getAdType(), String.format("Using cached view: [adn=%s], [type=%s]", ad.getNetworkName(), getAdType().toString()));
				layoutAdView(cachedView);
			}else{
				if(AdManager.getInstance().getAppConfig().isEnabled()){
					// Cycle counters are reset on every trigger except a retry within a cycle: a
					// first request at t=0 sets the start, and a PRE_FETCH after one failed list
					// keeps it.
					if( action != AdEvent.PRE_FETCH || fetchAttempts == 0){
						requestStartTime = System.currentTimeMillis();
						failureCount = 0;
						vastCacheFailed = false;
					}
					// The SCREEN_LIMIT_CHECKED case of handleMessage takes a Boolean: true stops
					// the cycle, and false moves on to the network limits.
					AdLimitManager.getInstance().checkScreenLimit(this, getAdType().getValue());
				}		
			}
		}		
	}

	/**
	 * Create a view for the ad network
	 * @param ad
	 */
	public void setAd(AdNetwork ad) {
		// The AD_NETWORK_LIMIT_CHECKED case of handleMessage takes a pair of a Boolean and the
		// network: true skips the network, and false builds its request.
		if(AdManager.getInstance().getAppConfig().isEnabled()){
			AdLimitManager.getInstance().checkAdNetworkLimit(this, ad, getAdType().getValue());
		}
	}
	
	
	/**
	 * Builds and loads an ad into a view
	 * @param request
	 * @param ad
	 */
	private void buildAndLoadAd(AdRequest4 request, AdNetwork ad) {
		View adView = null;
		// VAST views are wide: the width is the larger screen dimension, so a 1080 by 1920 screen
		// gives 1920, with the dp height converted to pixels.
		if (ad.isVast()) {
			int adHeight = AdUtils.dpToPx(height);
			int adWidth = (AdUtils.getScreenWidth() > AdUtils.getScreenHeight()) ? AdUtils.getScreenWidth() : AdUtils.getScreenHeight();
			adView = new VASTView(activityWrapper, adWidth, adHeight, ad, getAdType(), new VastListener());
		} else {
			// Without a context no WebView can be built, so the network is counted as failed and
			// the next one is tried.
			if(getContext() == null){
				advanceQueue(false);
				return;
			}
			SmartWebView v = new SmartWebView(activityWrapper != null ? activityWrapper : getContext());	
			v.setHorizontalScrollBarEnabled(false);
			v.setVerticalScrollBarEnabled(false);
			v.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			v.setWebViewClient(new AdWebViewClient());
			v.setHorizontalScrollbarOverlay(false);
			v.getSettings().setJavaScriptEnabled(true);
			v.getSettings().setSupportZoom(false);
			// Registers three JavaScript interfaces under the names "Android", "ContentChecker"
			// and "Inneractive", which ad HTML and onPageFinished call; file access is turned off.
			v.addJavascriptInterface(MraidBridge.getInstance(), "Android");
			v.addJavascriptInterface(new ContentCheckBridge(v), "ContentChecker");
			v.addJavascriptInterface(new InneractiveJsBridge(getContext(), v), "Inneractive");
			v.getSettings().setPluginState(WebSettings.PluginState.ON);
			v.getSettings().setAllowFileAccess(false);
			adView = v;
		}

		// A random id identifies the view to MRAID and to aiMatch requests.
		adView.setId(new Random().nextInt());
		AppLogger.getInstance().logDebug(getAdType(), "xxx " + adView);

		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		Location location = AdManager.getInstance().getLocation();
		// An age or gender of -1 means unknown and is left off the request.
		if (account.getAge() != -1) {
			request.setAge(account.getAge());
		}
		if (account.getGender() != -1) {
			request.setGender(account.getGender());
		}
		if (location != null) {
			request.setLocation(location);
		}
		// A zip is sent only for US users; YpAdRequest is also told whether a location is missing.
		if (!TextUtils.isEmpty(account.getZip()) && AdManager.getInstance().getCountryIso2().equals(CountryCodes.countryUs)) { // only report zip if country = US
			if (request instanceof YpAdRequest) {
				((YpAdRequest) request).setLocationZip(account.getZip(), (location == null));
			} else {
				request.setZip(account.getZip());
			}
		}
		request.setListener(getAdType());

		if (request instanceof AiMatchAdRequest) {
			((AiMatchAdRequest) request).setViewId("" + adView.getId());
			((AiMatchAdRequest) request).buildUrl();
		}

		// An invalid request counts as a failed network, so the waterfall moves on without sending
		// it.
		if (!request.isValid()) {
			advanceQueue(false);
			return;
		}


		// The timeout and tag must exist before the request is submitted, because handleMessage
		// finds the request through currentView's tag when the response arrives.
		scheduleAdTimeoutTask(adView, ad, request, ad.isVast());
		request.submitTo(this);
	}


	/**
	 * Plays a VAST ad from a file already on disk: no request is sent, but a timeout is still
	 * armed, so a bad file fails over like any slow network.
	 */
	private void setCachedVastAd(AdNetwork ad, File cached, String response) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set cached vast ad...");
		int adHeight = AdUtils.dpToPx(height);
		int adWidth = (AdUtils.getScreenWidth() > AdUtils.getScreenHeight()) ? AdUtils.getScreenWidth() : AdUtils.getScreenHeight();

		VASTView view = new VASTView(activityWrapper, adWidth, adHeight, ad, getAdType(), new VastListener());
		view.setId(new Random().nextInt());

		scheduleAdTimeoutTask(view, ad, null, true);

		view.loadVastXml(cached.getAbsolutePath(), response);
	}

	private void requestOpenXAd(OpenXAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set OpenX ad...");

		// Reported as "wifi" when there is no active network, and as "carrier" for any network
		// type other than Wi-Fi.
		String network = "wifi";
		ConnectivityManager cMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		if (netInfo != null) {
			network = (netInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "carrier";
		}

		// 2053 also appears among the response codes that handleMessage dispatches; the slot is
		// picked by ad type.
		OpenXRequest2 request = new OpenXRequest2(2053, (getAdType() == AdType.BANNER) ? ad.getSlotId("banner") : ad.getSlotId("lrec"));
		request.setDemoMode(AdPreferences.getInstance().isAdTestMode());
		request.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setAdTrackingDisabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		request.setAppName(AdUtils.getAppName(getContext()));
		request.setAppBundle(getContext().getPackageName());
		request.setApiFramework("3,5");
		request.setCountry(AdManager.getInstance().getCountryIso2());
		request.setIp(AdManager.getInstance().getIp());
		request.setNetwork(network);
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request an inneractive ad and update the UI when a response is obtained
	 * @param ad
	 */
	private void requestInneractiveAd(InneractiveAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Inneractive ad...");

		switch (getAdType()) {
			case RECT: {
				// The in-feed player is built only when the Inneractive SDK is ready and no player
				// exists; otherwise the network fails at once with state 0.
				if (AdManager.getInstance().isInneractiveReady() && null == inneractiveAd) {
					
					Story.fetchNextAd();

					AdViewConfig config = new AdViewConfig.Builder(AppResources.LayoutRes.inneractive_in_feed_video_item).setFooterId(AppResources.IdRes.served_by).setContainerId(AppResources.IdRes.story_video_view_host).setPosition(AdPosition.Bottom_Left).build();
					AdViewController player = new AdViewController(activityWrapper, new AdConfig3().setShowImage(false).setShowText(true).setAutoPlay(true));

					player.show(config);

					// The timeout is armed on the player view before the listener is registered,
					// so the Ready status always finds a tag.
					scheduleAdTimeoutFor(player.getView(), ad, true);

					inneractiveAd = new InneractiveVideoAd(player);

					Story.setAdStateListener(inneractiveAd);
					Story.addStoryStateListener(inneractiveAd);
				} else {
					handleAdFailure(new AdTag(ad), 0);
				}
				break;
			}
			default: {
				// Unlike the other networks, labels here are "WIFI" and "3G", with "WIFI" used
				// when no network is active.
				String network = "WIFI";
				ConnectivityManager cMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
				if (netInfo != null) {
					network = (netInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "WIFI" : "3G";
				}

				InneractiveAdRequest request = new InneractiveAdRequest(ad.getSlotId());
				
				request.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
				request.setNetworkType(network);
				request.setTestMode(AdPreferences.getInstance().isAdTestMode());
				request.setCampaignId(AdPreferences.getInstance().getInneractiveClientId());
				buildAndLoadAd(request, ad);
				break;
			}
		}
	}

	/**
	 * Request a ad to a verve wireless server and update UI when a response is obtained
	 * @param ad
	 */
	private void requestVerveAd(VerveAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Verve Wireless ad...");
		VerveAdRequest request = new VerveAdRequest();
		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		// Builds key=value pairs ending in semicolons: age 30 and gender 1 give
		// "age=30;gender=1;".
		StringBuffer params = new StringBuffer();
		if (account.getAge() != -1) {
			params.append("age").append("=").append(account.getAge()).append(";");
		}
		if (account.getGender() != -1) {
			params.append("gender").append("=").append(account.getGender()).append(";");
		}
		if (AdManager.getInstance().getLocation() != null) {
			request.setLocation(CryptoHelper.encodeGeohash(AdManager.getInstance().getLocation()));
		}
		request.setEventId(params.toString());
		request.setIp(AdManager.getInstance().getIp());
		request.setUserInfo(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setGridEnabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		request.setBid(ad.getSlotId());
		request.setUserAgent(publisherId);
		request.setPlacement(ad.getPortal());
		request.setCategory(ad.getCategory());
		// Test mode replaces placement, location and bid with fixed test values after the real
		// ones are set.
		if (AdPreferences.getInstance().isAdTestMode()) {
			request.setPlacement("ptnr");
			request.setLocation("_jzbF8cygV");
			request.setBid("sampletag");
		}
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request a aiMatch ad to their server and update the UI when a response is obtained
	 * @param ad
	 */
	private void requestAiMatchAd(AiMatchAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set aiMatch ad...");
		AiMatchAdRequest request = new AiMatchAdRequest(getAdType(), ad.isVast());

		Pair pair = AdUtils.getCarrierInfo(getContext());
		if (pair != null) {
			// The two carrier fields are joined with an underscore.
			request.setCarrier(pair.first + "_" + pair.second);
		}
		request.setSite(AdPreferences.getInstance().isAdTestMode() ? "Example_House_Internal_Android_Test_Site" : ad.getSlotId());
		request.setArea(ad.getSlot(getAdType().getValue()));
		request.setUserAgent(publisherId);
		request.setIp(AdManager.getInstance().getIp());
		request.setUdid(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setAdLibVersion("13.5");
		// The size string depends on both the ad type and whether the network is VAST.
		request.setSize((getAdType() == AdType.BANNER) ? "320x50" : (ad.isVast() ? "300x250_LREC_VAST" : "300x250_LREC"));

		request.setClientOs(Build.VERSION.RELEASE);
		request.setDevice(Build.DEVICE);
		// The language code is upper-cased, so "en" is sent as "EN".
		request.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
		request.setGeoCountry(AdManager.getInstance().getCountryIso3());
		request.setIab(AdManager.getInstance().getServerCategoriesJoined());
		request.setKeywords(KeywordManager.getInstance().getKeywordString());
		request.setAdType(ad);

		buildAndLoadAd(request, ad);
	}

	/**
	 * Request a smaato ad and update the UI when a response is obtained
	 * @param ad
	 */
	private void requestSmaatoAd(SmaatoAdapter ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Smaato ad...");
		SmaatoRequest request = new SmaatoRequest(ad.getSlotId(), ad.getSlot(getAdType().getValue()), publisherId, AdManager.getInstance().getIp(), AdPreferences.getInstance().isAdTestMode());
		request.setGoogleAdId(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setGoogleDnt(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		request.setDeviceModel(Build.MODEL);
		request.setDeviceMake(Build.MANUFACTURER);
		// Banner requests ask for "xxlarge" and all other types for "medrect".
		request.setDimension(getAdType() == AdType.BANNER ? "xxlarge" : "medrect");
		request.setKeywords(KeywordManager.getInstance().getKeywordString());
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request a jumptap ad and update the UI when a response is obtained
	 * @param ad
	 */
	private void requestJumpTapAd(JumptapAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set JumpTap ad...");
		// The spot comes from a site lookup keyed by ad type.
		String spot = (getAdType() == AdType.BANNER) ? ad.getSiteLookup("spot_banner") : ad.getSiteLookup("spot_rect");
		JumpTapAdRequest request = new JumpTapAdRequest(ad.getSlotId(), ad.getSite(), spot, AdManager.getInstance().getIp(), AdManager.getInstance().getCountryIso2());
		request.setOperator(((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		request.setEmailHash(AdManager.getInstance().getAppConfig().getAccount().getEmailHash());
		request.setFirstNameHash(AdManager.getInstance().getAppConfig().getAccount().getFirstNameHash());
		request.setLastNameHash(AdManager.getInstance().getAppConfig().getAccount().getLastNameHash());
		request.setAaid(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setLimitAdTracking(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request an ad from inn mobi and update the UI when response is received
	 * @param ad
	 */
	private void requestInMobiAd(InMobiAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set InMobi ad...");
		String network = "wifi";
		ConnectivityManager cMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		if (netInfo != null) {
			network = (netInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "carrier";
		}
		InMobiAdRequest request = new InMobiAdRequest(ad.getSlotId(), AdManager.getInstance().getIp(), publisherId);

		request.setGpid(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setLocale(Locale.getDefault().toString());
		request.setConnectionType(network);
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request a nexage ad and update UI when response is received
	 * @param ad
	 */
	private void requestNexageAd(NexageAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Nexage ad...");

		NexageAdRequest2 request = new NexageAdRequest2(ad.getSlotId(), publisherId, AdManager.getInstance().getIp(), ad.getSlot(getAdType().getValue()), ad.isVast());
		request.setDeviceId(AdPreferences.getInstance().getGoogleAdvertisingId());

		request.setClickTrackers(AdManager.getInstance().getClickTrackers());

		request.setTrackingEnabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		request.setTestMode(AdPreferences.getInstance().isAdTestMode());
		request.setCountry(AdManager.getInstance().getCountryIso3());
		request.setVersion("13.5");

		buildAndLoadAd(request, ad);
	}

	/**
	 * Request an ad from Att server and update UI when response is received
	 * @param ad
	 */
	private void requestAttAd(AttAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set AT&T ad...");
		YpAdRequest request = new YpAdRequest();
		request.setApiKey(ad.getSlotId());
		request.setUserAgent(publisherId);
		request.setIp(AdManager.getInstance().getIp());
		request.setVisitorId(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setTest(AdPreferences.getInstance().isAdTestMode());
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request an ad from MoPub and update UI when response is received
	 * @param ad
	 */
	private void requestMoPubAd(MopubAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set MoPub ad...");
		MoPubAdRequest request = new MoPubAdRequest(ad.getSlotId(), AdManager.getInstance().getIp());
		request.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setDoNotTrack(AdPreferences.getInstance().isLimitAdTrackingEnabled());
		request.setContentType(AdUtils.getContentType(AdManager.getInstance().getAppConfig().getContext()));
		request.setQuery(KeywordManager.getInstance().getKeywordString());
		request.setDomain(Build.MANUFACTURER, Build.MODEL);
		buildAndLoadAd(request, ad);
	}

	/**
	 * Request an ad from Millennial ads and update UI when response is received
	 * @param ad
	 */
	@SuppressWarnings("deprecation")
	private void requestMillennialAd(MillennialBaseAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Millennial ad...");
		// Test mode swaps the slot for a fixed test id.
		String apiId = AdPreferences.getInstance().isAdTestMode() ? "MILLENNIAL_TEST_APID" : ad.getSlotId(getAdType().getValue());
		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		// The Millennial view needs an Activity, so the view's context must be one.
		MMAdView view = new MMAdView((Activity) getContext());
		view.setId(MMSDK.getDefaultAdId());
		view.setApid(apiId);

		String zip  = account.getZip(); 
		Map<String,String> metaMap = new HashMap<String,String>();
		// Banners report a fixed height of 53 in the metadata; other types report the stored
		// height.
		int h = (getAdType() == AdType.BANNER) ? 53 : height;
		metaMap.put("width", String.valueOf(width));
		metaMap.put("height", String.valueOf(h));

		MMRequest request = new MMRequest();
		request.setMetaValues(metaMap);

		// Set all other params
		if(account.getGender() != -1){
			// Gender 1 is sent as male and any other known value as female.
			request.setGender(account.getGender() == 1 ? "male" : "female");
		}
		if(account.getAge() != -1){
			request.setAge(String.valueOf(account.getAge()));
		}
		
		Location location = AdManager.getInstance().getLocation();
		// A location is preferred; the zip is sent only when no location is known.
		if(location != null){
			MMRequest.setUserLocation(location);
		}
		else if(!TextUtils.isEmpty(zip)){
			request.setZip(zip);
		}

		request.setKeywords(KeywordManager.getInstance().getKeywordString()); // Set keywords on the request

		view.setMMRequest(request);
		view.setListener(new MillennialListener());

		// Broadcast events are turned on here, and AD_NETWORK_LIMIT_CHECKED turns them off before
		// each network, so they stay on only around Millennial requests.
		MMSDK.setBroadcastEvents(true);
		// Results come back through MillennialListener as handler messages.
		scheduleAdTimeout(view, ad);
		view.getAd();
	}

	/**
	 * Request an amazon ad and update the UI when a response is obtained
	 * @param ad
	 */
	private void requestAmazonAd(AmazonAdNetwork ad) {
		AppLogger.getInstance().logDebug(getAdType(), "Attempting to set Amazon ad: " + ad.getSlotId());
		Account2 acct = AdManager.getInstance().getAppConfig().getAccount();
		AdRegistration.enableTesting(AdPreferences.getInstance().isAdTestMode());
		AdRegistration.enableLogging(AppLogger.getInstance().isLogEnabled(LogArea.SDK));
		// The app key is set process-wide before each request, so the last Amazon network tried
		// wins.
		AdRegistration.setAppKey(ad.getSlotId());
		AdLayout view = new AdLayout((Activity) getContext(), getAdType() == AdType.BANNER ? AdSize.SIZE_320x50 : AdSize.SIZE_300x250);
		view.setLayoutParams(new FrameLayout.LayoutParams(AdUtils.dpToPx(width), AdUtils.dpToPx(height)));
		view.setListener(new AmazonAdListener(ad));

		AdTargetingOptions adOptions = new AdTargetingOptions();
		adOptions.enableGeoLocation(true);
		if (acct.getAge() != -1) {
			adOptions.setAge(acct.getAge());
		}

		scheduleAdTimeout(view, ad);
		view.loadAd(adOptions);

	}

	/**
	 * Request a flurry ad and update UI when response is received
	 * @param ad
	 */
	private void requestFlurryAd(FlurryAdNetwork ad, FlurryAdNative flurryAd) {
		AdType type = getAdType();

		// Track ids are looked up under the banner or lrec key; every non-banner type uses the
		// lrec key.
		String trackId = ad.getSlotId((type == AdType.BANNER) ? AdType.BANNER.getValue() : AdType.RECT.getValue());
		AppLogger.getInstance().logDebug(LogArea.SDK, "Attempting to set Flurry ad. Track id = " + trackId);
		
		Account2 acct = AdManager.getInstance().getAppConfig().getAccount();
		FlurryAdTargeting adTargeting = new FlurryAdTargeting();
		adTargeting.setEnableTestAds(AdPreferences.getInstance().isAdTestMode());
		if (acct.getAge() != -1) {
			adTargeting.setAge(acct.getAge());
		}
		if (acct.getGender() != -1) {
			adTargeting.setGender((acct.getGender() == 1) ? FlurryGender.MALE : FlurryGender.FEMALE);
		}
		Location location = AdManager.getInstance().getLocation();
		if (location != null) {
			adTargeting.setLocation((float) location.getLatitude(), (float) location.getLongitude());
		}
		
		ViewGroup root = (ViewGroup) activityWrapper.getLayoutInflater().inflate((getAdType() == AdType.BANNER) ? AppResources.LayoutRes.flurry_banner : AppResources.LayoutRes.flurry_lrec, null, false);
		// A pooled native is already loaded, so it is bound straight away; the timeout is still
		// armed first, because binding reads the tag that this creates.
		if(flurryAd != null){
			scheduleAdTimeout(root, ad);
			AdTag tag = (AdTag)root.getTag();
			tag.setNativeAd(flurryAd);
			bindFlurryAdViews(flurryAd, tag, root);
		}
		else{
			// A fresh native gets the targeting above and a FlurryListener tied to this layout,
			// and its tag holds it so a timeout can put it in the pool.
			FlurryAdNative nativeAd = new FlurryAdNative(activityWrapper, trackId);
			FlurryAdNativeListener listener = new FlurryListener(root);
			nativeAd.setListener(listener);
			nativeAd.setTargeting(adTargeting);
			scheduleAdTimeout(root, ad);
			((AdTag)root.getTag()).setNativeAd(nativeAd);
			nativeAd.fetchAd();
		}
		
	}

	/**
	 * Request a google ad exchange ad and update UI when response is received
	 * @param ad
	 */
	private void requestGoogleAd(GoogleAdExchangeAdNetwork ad) {
		AppLogger.getInstance().logDebug(LogArea.SDK, "Attempting to set Google ad...");
		StringBuilder s = new StringBuilder();
		Account2 acct = AdManager.getInstance().getAppConfig().getAccount();
		com.google.android.gms.ads.AdView view = new com.google.android.gms.ads.AdView((Activity) getContext());
		view.setAdSize((getAdType() == AdType.BANNER) ? AdSizes.BANNER : AdSizes.MEDIUM_RECTANGLE);
		String unit = (getAdType() == AdType.BANNER) ? ad.getSlotId("banner") : ad.getSlotId("lrec");
		view.setAdUnitId(unit);
		s.append("GoogleAdExchange adUnitId:" + unit);
		GoogleAdRequest.GoogleAdRequestBuilder builder = new GoogleAdRequest.GoogleAdRequestBuilder();
		if (acct.getAge() != -1) {
			// Age is turned into a birthday by subtracting age times 31,449,600,000 ms (364 days),
			// so age 30 gives a date 10,920 days ago.
			long birthdayTime = System.currentTimeMillis() - acct.getAge() * 31449600000L;
			builder.setBirthday(new Date(birthdayTime));
			s.append(" age:" + acct.getAge());
		}
		if (acct.getGender() != -1) {
			// Gender 1 is sent as 1 and any other known value as 2; unknown is sent as 0.
			int gender = (acct.getGender() == 1) ? 1 : 2;
			builder.setGender(gender);
			s.append(" gender:" + gender);
		} else {
			builder.setGender(0);
		}
		Location location = AdManager.getInstance().getLocation();
		if (location != null) {
			builder.setLocation(location);
			s.append(" latitude:" + location.getLatitude() + " longitude:" + location.getLongitude());
		}
		if (AdPreferences.getInstance().isAdTestMode()) {
			builder.addTestDevice(AdManager.getInstance().getAppConfig().getDeviceId());
		}
		List<String> keywords = KeywordManager.getInstance().getKeywords();
		s.append(" keywords: " + KeywordManager.getInstance().getKeywordString());
		for (String keyword : keywords) {
			builder.addKeyword(keyword);
		}
		// Load results come back through GoogleAdListener, which posts tasks to the handler.
		view.setAdListener(new GoogleAdListener(view));
		scheduleAdTimeout(view, ad);
		view.loadAd(builder.build());
		AppLogger.getInstance().logDebug(LogArea.SDK, s.toString());
	}

	/**
	 * Request an ad from Rubicon and update UI when response is received
	 * @param ad
	 */
	private void requestRubiconAd(RubiconAdapter ad) {
		AppLogger.getInstance().logDebug(LogArea.SDK, "Attempting to set Rubicon ad...");
		// The connection label comes from decodeString when on Wi-Fi or with no active network,
		// and is "3" otherwise.
		String network = decodeString(0, -1, 0);
		ConnectivityManager cMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		if (netInfo != null) {
			network = (netInfo.getType() == ConnectivityManager.TYPE_WIFI) ? decodeString(0, -1, 0) : "3";
		}
		RubiconAdRequest request = new RubiconAdRequest(ad.getSlotId(), ad.getSite(), (getAdType() == AdType.BANNER) ? ad.getSlot("spot_banner") : ad.getSlot("spot_rect"), publisherId, AdPreferences.getInstance().isAdTestMode());
		request.setAppBundle(getContext().getPackageName());
		// The size id is picked by ad type.
		request.setSizeId((getAdType() == AdType.BANNER) ? "43" : "15");
		request.setIp(AdManager.getInstance().getIp());
		request.setDeviceId(AdPreferences.getInstance().getGoogleAdvertisingId());
		request.setIabVersion(AdManager.getInstance().getServerCategoriesJoined());
		request.setDisplay(false);

		request.setDeviceMake(Build.MANUFACTURER);
		request.setDeviceModel(Build.MODEL);
		request.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
		request.setConnectionType(network);
		request.setScreenResolution(AdUtils.getScreenWidth(), AdUtils.getScreenHeight());
		Location loc = AdManager.getInstance().getLocation();
		if (loc != null) {
			request.setLocation(loc);
		}

		buildAndLoadAd(request, ad);
	}

	private void requestAdColonyAd(AdColonyAdNetwork ad) {
		ProfileKeys keys = AdManager.getInstance().getAdColonyConfig();
		// Test mode uses the fifth profile key as the zone and live mode the fourth.
		String adZone = (AdPreferences.getInstance().isAdTestMode()) ? keys.getFifthKey() : keys.getFourthKey();
		AppLogger.getInstance().logDebug(LogArea.SDK, "AdColony inFeed ad track id = " + adZone);
		AdColonyNativeAdView adView = new AdColonyNativeAdView(activityWrapper, adZone, AdUtils.getScreenWidth());
		// The timeout is armed first, so the view has a tag on both the success and the failure
		// path.
		scheduleAdTimeoutFor(adView, ad, true);
		// Only a RECT whose in-feed ad is already loaded is shown, with state 4; anything else
		// fails with state 0 and the view is destroyed.
		if (getAdType() == AdType.RECT && adView.isReady()) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "AdColony inFeed ad is ready");
			adView.鷭(new AdColonyListener());
			resetAdState((AdTag) adView.getTag(), 4);
			layoutAdView(adView);
		} else {
			AppLogger.getInstance().logDebug(LogArea.SDK, "AdColony inFeed ad not ready");
			handleAdFailure((AdTag) adView.getTag(), 0);
			adView.destroy();
		}
	}

	/**
	 * Request an image ad from our ad server and update UI when response is received
	 * @param ad
	 */
	private void requestImageAd(HouseAdNetwork ad) {
		ImageView view = new ImageView(getContext());
		view.setOnClickListener(this);
		// A "default" image ad already has its bitmap, so it gets a tag whose timer is never
		// scheduled and is shown at once.
		if (ad.getAdFormat().equals("default")) { // default image ad
			view.setImageBitmap(ad.getCallback().getBitmap());
			AdTag tag = new AdTag(ad);
			tag.setTimerTask(new AdTimeoutTask(view));
			view.setTag(tag);
			resetAdState(tag, 4);
			displayAdView(view, 0, 0, 0);
		} else {
			// Other image ads load through their callback; the IMAGE_AD_COMPLETED case of
			// handleMessage shows or fails them.
			scheduleAdTimeout(view, ad);
			ad.getCallback().load(this);
		}

	}

	/**
	 * Times out ad unless a thread pauses timer
	 * @param view
	 * @param ad
	 */
	private void scheduleAdTimeout(View view, AdNetwork ad) {
		scheduleAdTimeoutTask(view, ad, null, false);
	}

	private void scheduleAdTimeoutFor(View view, AdNetwork ad, boolean inFeed) {
		scheduleAdTimeoutTask(view, ad, null, inFeed);
	}
	
	/**
	 * Each attempt gets a fresh tag in state 3 and becomes currentView, so results for any older
	 * view no longer match.
	 */
	private void scheduleAdTimeoutTask(View view, AdNetwork ad, AdRequest4 request, boolean inFeed) {
		AdTag tag = new AdTag(ad);
		AdTimeoutTask task = new AdTimeoutTask(view);
		tag.setTimerTask(task);
		tag.setState(3);
		tag.setRequest(request);
		tag.setInFeed(inFeed);
		view.setTag(tag);
		currentView = view;
		// The network's display duration is the load timeout: 8000 ms sends AD_TIMEDOUT after 8 s
		// unless displayAdView cancels the task first.
		TimerHolder.getTimer().schedule(task, ad.getDisplayDuration());
	}
	
	/**
	 * Layout the ad views
	 * @param adView
	 */
	public void layoutAdView(View adView) {
		displayAdView(adView, 0, 0, 0);
	}
	
	/**
	 * Displays the ad view paying attention to ad layout
	 * @param adView
	 */	
	public synchronized void displayAdView(View adView, int oldw, int oldh, int id) {
		// Showing an ad ends the cycle: the waterfall marker and the fetch count are cleared.
		adLoader = null;
		fetchAttempts = 0;
		AdTag adTag = (AdTag)adView.getTag();
		AdNetwork ad = adTag.getAd();
		// Only default house images are set apart: they skip the history thread and count one
		// extra failure.
		final boolean isImageAd = (ad instanceof HouseAdNetwork && adTag.getAd().getAdFormat().equals("default"));
		// The task is cancelled and the state set to 1 before anything else, so a timeout firing
		// now is ignored by the AD_TIMEDOUT case.
		adTag.getTimerTask().cancel();
		adTag.getTimerTask().recordPausedDuration();
		adTag.setState(1);

		if (vastCacheFailed && getAdType() == AdType.RECT){
			VastCache.ensureCached(WaterfallType.LREC_VAST_CACHE);
		}
		
		// A parked view re-entering here was already recorded, so its event, priority and load
		// time are kept.
		if (adView != cachedView) {
			recordAdEvent(adTag);
			adTag.setPriority(isImageAd ? failureCount + 1 : failureCount);
			// Load time is measured from the cycle start: a start at t=10000 and a display at
			// t=12500 give 2500 ms.
			adTag.setLoadTime(requestStartTime > 0 ? System.currentTimeMillis() - requestStartTime : 0);
		}

		// The ad is parked when it is not the first load and no refresh is due. For example,
		// refreshing on with a timer pending parks it, and refreshing on with no timer shows it.
		if (cachedView == null && !initialLoad && !(refreshing && requestTimeTask == null)) {
			AppLogger.getInstance().logInfo(getAdType(), String.format("Caching view: [adn=%s], [size=%s], [type=%s]", ad.getNetworkName(), getAdType().toString(), ad.getAdFormat()));
			cachedView = adView;
			return;
		}

		// The larger of the server timestamp and the ad's expiry, also used below as the refresh
		// delay.
		adTimeout = getAdTimeout(ad);
		if (!isImageAd) {
			// Ad history is written on a separate thread, except for default house images.
			Thread thread = new Thread(new ImpressionTask(ad));
			thread.start();
		}

		if (ad instanceof NexageAdNetwork && !ad.isVast()) {
			// Track session depth of non-vast Nexage ads
			SessionDepthHelper.incrementSessionDepth();
		}
				

		if(adTag.getNativeAd() != null && adTag.getNativeAd() instanceof FlurryAdNative){
			FlurryAdNative flurryAd = (FlurryAdNative) adTag.getNativeAd();
			flurryAd.setTrackingView(adView);
		}

		// In-feed RECT ads and networks with no slot for this type take the full screen width in
		// pixels; others use the dp width.
		int width = (adTag.getInFeed() && getAdType() == AdType.RECT) || adTag.getAd().isSlotNull(getAdType()) ? AdUtils.getScreenWidth() : AdUtils.dpToPx(this.width);
		// Banners from networks with no banner slot get 100 dp of height.
		int height = AdUtils.dpToPx((getAdType() == AdType.BANNER && adTag.getAd().isSlotNull(getAdType())) ? 100 : this.height);
		if (getAdType() == AdType.RECT) {
			if (adTag.getInFeed()) {
				this.setBackgroundColor(Color.BLACK);
			} else {
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			this.setBackgroundColor(Color.TRANSPARENT);
		}
		adView.setLayoutParams(createCenteredParams(width, height, adTag));
		adView.setBackgroundColor(Color.TRANSPARENT);


		// Destroy prior view
		View prev = getCurrentAdView();
		this.removeAllViews();
		destroyPreviousView(prev);


		//Build the container view for video ads
		if (getAdType() == AdType.RECT) {
			// Children go in a fixed order: ad at index 0, mute button at 1, close button at 2;
			// getCurrentAdView and setDefaultState rely on it.
			RelativeLayout container = new RelativeLayout(getContext());
			container.setLayoutParams(createCenteredParams(width, height, null));
			container.addView(adView);
			container.addView(createMuteButton(adView));
			container.addView(createCloseButton(adTag));
			
			// The container carries the same tag, so code reading child 0's tag works for every
			// type.
			container.setTag(adTag);
			this.addView(container);
		} 
		else {
			this.addView(adView);
		}

		AppLogger.getInstance().logInfo(getAdType(), String.format("Loading view: [adn=%s], [size=%s], [type=%s]", ad.getNetworkName(), getAdType().toString(), ad.getAdFormat()));
		// VAST latency is reported when the VAST view is destroyed, with its last event, and the
		// first RECT load is not reported.
		if (!ad.isVast() && (!initialLoad || getAdType() != AdType.RECT)) {
			reportLatency(ad, adTag.getPriority(), adTag.getLoadTime(), adTimeout, null);
		}

		cachedView = null;	
		
		// A VAST ad from the disk cache is shown only once: its stored information is deleted as
		// soon as it displays.
		if ((getAdType() == AdType.RECT) && (ad.isVast()) && (ad.getExtra() != null)) {
			AppLogger.getInstance().logDebug(AdType.RECT, "Cached vast ad showed. Deleting cached ad information from disk so that the same ad will not be shown again");
			AdPreferences.getInstance().setCachedVastInfo(AdType.RECT, null); // delete cached vast information so it will not be shown again
		}

		// if we are just starting, don't bother scheduling the next ad fetch
		if (!initialLoad) {
			clearRequestAdTimer();			
			
			long reload = AdManager.getInstance().getServerTimestamp();

			// a longer display time of the ad wins
			if(ad.getExpiryTime() > 0 && ad.getExpiryTime() > reload){
				reload = ad.getExpiryTime();
			}

			// The snapshot runs after 1500 ms, or after half the delay when the delay is shorter,
			// for example 500 ms for a 1000 ms delay.
			adView.postDelayed(new ViewSnapshotTask(this, adView, ad, adTag), reload < 1500L ? (reload / 2L) : 1500L);
			
			requestTimeTask = new RequestTimeoutTask(requestCounter++);
			// Scheduling a new timer is what lets REQUEST_AD_TIME_TASK start the next request when
			// it fires.
			TimerHolder.getTimer().schedule(requestTimeTask, reload);
			AppLogger.getInstance().logInfo(getAdType(), "Request ad time task schedule: " + reload / 1000 + " seconds for " + getAdType().getValue() + ". Id: " + requestTimeTask.getRequestId());
			postDelayed(new PreFetchRunnable(this), 100L);
		}
		else if(isShown()) {
			requestAd(AdEvent.INIT);
		}
		initialLoad = false;
		
		// An in-feed video starts muted only when the view can be seen.
		if (adTag.getInFeed() && (isShown() || getVisibility() == View.VISIBLE)) {
			muteVideoAd(adView, adTag);
		}

	}

	/**
	 * Destroy a previously used view
	 * @param view
	 */
	private void destroyPreviousView(View view) {
		if (view == null) {
			return;
		}

		// Each ad type has its own release path; the checks are in order, so an AdColony view is
		// handled before the network-based checks.
		AdTag tag = (AdTag) view.getTag();
		if (view instanceof AdColonyNativeAdView) {
			AppLogger.getInstance().logInfo(LogArea.SDK, "AdColony inFeed adView destroyed");
			((AdColonyNativeAdView) view).destroy();
		} else if (getAdType() == AdType.RECT && tag.getAd() instanceof InneractiveAdNetwork && null != inneractiveAd) {
			inneractiveAd.destroy();
		} else if (view instanceof com.google.android.gms.ads.AdView) {
			((com.google.android.gms.ads.AdView) view).destroy();
		} else if (tag.getAd() instanceof FlurryAdNetwork) {
			if(tag.getNativeAd() != null && tag.getNativeAd() instanceof FlurryAdNative){
				((FlurryAdNative)tag.getNativeAd()).removeTrackingView();
				((FlurryAdNative)tag.getNativeAd()).destroy();
			}
		} else {
			if (view instanceof VASTView) {
				VASTView vastView = (VASTView) view;
				// VAST latency is reported here, together with the last tracking event the view
				// reached.
				reportLatency(tag.getAd(), tag.getPriority(), tag.getLoadTime(), getAdTimeout(tag.getAd()), vastView.getCurrentEvent());
				AdPreferences.getInstance().clearVastImpressionUrl(getAdType());
				vastView.release();
				// Destroying a VAST ad that came from the disk cache triggers caching a
				// replacement and a fallback chain 1000 ms later.
				if (getAdType() == AdType.RECT && tag.getAd().getExtra() != null) {
					AppLogger.getInstance().logDebug(AdType.RECT, "Cached vast ad destroyed. Deleting vast video from disk and caching another vast");
					VastCache.cacheVast(AdType.RECT);
					AdLoader.runFallbackChain(AdManager.getInstance().getAppConfig().getContext(), WaterfallType.LREC_VAST_CACHE, 1000L);
				}
			}
		}
	}

	/**
	 * Get the ad timeout
	 * @param ad
	 * @return
	 */
	private long getAdTimeout(AdNetwork ad) {
		// Example: server timestamp 30000 and expiry 45000 give 45000; expiry 10000 gives 30000.
		return (AdManager.getInstance().getServerTimestamp() > ad.getExpiryTime()) ? AdManager.getInstance().getServerTimestamp() : ad.getExpiryTime();
	}

	/**
	 * Create the centered RelativeLayout params for the specified dimensions
	 * @param width
	 * @param height
	 * @param tag
	 * @return
	 */
	protected RelativeLayout.LayoutParams createCenteredParams(int width, int height, AdTag tag) {
		// Sizes are in pixels, and the view is centered horizontally in this layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	/**
	 * Record an ad event
	 * @param tag
	 */
	private void recordAdEvent(AdTag tag) {
		if (null != tag) {
			AdContext context = new AdContext(tag.getAd());
			if (tag.getTimerTask() != null) {
				// Price carries the load time and CPM the wait from content ready to display, both
				// in seconds: 1200 ms and 300 ms become 1.2 and 0.3.
				context.setPrice((double) tag.getTimerTask().getElapsedTime() / 1000.0);
				context.setCpm((double) tag.getTimerTask().getPausedDuration() / 1000.0);
			}
			// Count carries the tag state at the time of recording.
			context.setCount(tag.getState());
			context.setTitle(getAdType().getValue());
			adEvents.add(context);
		}
	}

	/**
	 * Records a latency event
	 * @param fails
	 * @param latency
	 */
	private void reportLatency(AdNetwork ad, int fails, long latency, long timeout, TrackingEvent event) {
		ImpressionRequest report = buildLatencyReport(ad, fails, latency, timeout, event);
		// Built and started at once, so latency reporting never waits for the caller.
		report.start();
	}

	/**
	 * Construct a latency report request
	 * @param ad
	 * @param fails
	 * @param latency
	 * @param timeout
	 * @param event
	 * @return
	 */
	private ImpressionRequest buildLatencyReport(AdNetwork ad, int fails, long latency, long timeout, TrackingEvent event) {
		boolean sendStats = false;
		float random = AdManager.getInstance().getRandom().nextFloat();
		AppLogger.getInstance().logVerbose(getAdType(), "Stored latency sampling rate: " + AdManager.getInstance().getServerScore() + ". Generated float: " + random);
		// Sampling: with a server score of 0.1, about one report in ten carries the per-network
		// events; the rest send none.
		if (random < AdManager.getInstance().getServerScore()) {
			sendStats = true;
		}
		Pair location = AdManager.getInstance().getBestBestLocationPair();
		// A null network marks a whole list that failed, with empty network and placement names.
		ImpressionRequest latencyRequest = new ImpressionRequest((ad == null) ? "" : ad.getNetworkName(), getAdType(), (ad == null) ? "" : ad.getPlacement(), sendStats ? adEvents : null);
		latencyRequest.setUnfilled(failedNetworks);
		latencyRequest.setWfFailed((ad == null) ? true : false);
		latencyRequest.setWfFailedNum(fails);
		latencyRequest.setWfLatency(latency);
		latencyRequest.setWfDisplayTime(timeout);
		latencyRequest.setLocation((Location) location.first, (LocationTracker.DataSource) location.second);

		// Tracking events are attached only for VAST networks.
		if (ad != null && ad.isVast()) {
			latencyRequest.setVastEvents(event);
		}

		return latencyRequest;
	}
	
	/**
	 * Tracks an impression after an ad view has been initialized for displaying
	 * @param ad
	 */
	private void trackImpression(AdNetwork ad) {
		AdUtils.reportImpression(activityWrapper, ad, getAdType(), null);
	}	
	
	@Override
	public void handleMessage2(Request2 caller, Message msg) {
	    switch (msg.what) {
	      default: {
	        // Message.obtain(msg) makes a fresh copy, since a Message that is already queued or
	        // being delivered cannot be sent again.
	        Message cback = Message.obtain(msg);
	        handler.sendMessage(cback);
	        return;
	      }
	    }
	  }

	  
	/**
	 * Called by displayAdView to build the RECT container.
	 */
	protected abstract ImageButton createMuteButton(View view);
	
	/**
	 * Called with the shown ad's tag from displayAdView, and with null from setDefaultState.
	 */
	protected abstract ImageButton createCloseButton(AdTag tag);
	
	public abstract AdType getAdType();


	/**
	 * Resets the state of an Ad
	 * @param tag
	 * @param state
	 */
	private void resetAdState(AdTag tag, int state) {
		// Marks the moment content arrived: elapsed is fixed and the pause clock starts, then
		// display measures the gap.
		tag.getTimerTask().recordElapsed();
		tag.getTimerTask().markPauseStart();
		tag.setState(state);
	}

	/**
	 * Handles ad failure
	 * @param tag
	 * @param state
	 */
	private void handleAdFailure(AdTag tag, int state) {
		// States passed here are 0 when no content came at all, and 2 for a null or unmatched
		// server response.
		AppLogger.getInstance().logInfo(getAdType(), "Fetch Ad Error; ad = " + tag.getAd().getNetworkName() + " state = " + state);

		// Set state to failed and advance
		if (tag.getTimerTask() != null) {
			tag.getTimerTask().cancel();
			tag.getTimerTask().recordElapsed();
		}

		if (tag.getAd().isVast()) {
			vastCacheFailed = true;
		}
		// A timed-out ad was already recorded and the queue already advanced in onAdTimedOut, so a
		// late failure must not advance it again.
		if (!tag.getTimedOut()) {
			tag.setState(state);
			recordAdEvent(tag);
			tryNextAd();
		} else {
			AppLogger.getInstance().logInfo(getAdType(), "Fetch Ad Error; ad = " + tag.getAd().getNetworkName() + " state = " + state);
		}

	}

	/**
	 * Handle a message we get from different controllers
	 * @param msg
	 * @return
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ok = true;

		// Error messages go through their own switch and always return false.
		if (MessageLabels.isError(msg)) {
			switch (msg.what) {

			case AD_LIST_LOADED:
				AppLogger.getInstance().logMessage(AppLogger.toLogArea(getAdType()), msg);
				// A failed list fetch is retried while fewer than three fetches have been made;
				// after that the default ad is shown unless an ad is expanded.
				if (fetchAttempts < 3) {
					requestAd(AdEvent.PRE_FETCH); // if our preFetch fails, just try again
					break;
				}
				if (!isExpanded() && AdManager.getInstance().getDefaultAd(getAdType()) != null) {
					showAdList(AdManager.getInstance().getDefaultAd(getAdType()));
				}
				break;

			// ad network request responses
			case 2007:
			case 2015:
			case 2017:
			case 2019:
			case 2020:
			case 2044:
			case 2046:
			case 2048:
			case 2051:
			case 2053:
			case 2084: {
				AdRequest4.ErrorResponse response = (AdRequest4.ErrorResponse) msg.obj;
				AdTag tag = (AdTag) currentView.getTag();
				Request2 request = tag.getRequest();
				AppLogger.getInstance().logDebug(getAdType(), response.getError().toString());
				// Only an error for the request still in flight counts; arg1 of -5 is recorded as
				// state 0 and anything else as 2.
				if (!tag.getTimedOut() && null != request && response.getRequest().getId() == request.getId()) {
					handleAdFailure(tag, msg.arg1 == -5 ? 0 : 2);
				}

				// A VAST view is released on any error of this kind, even an unmatched one.
				if (currentView instanceof VASTView) {
					((VASTView) currentView).release();
				}

				break;
			}
			case IMAGE_AD_COMPLETED: {
				AppLogger.getInstance().logMessage(AppLogger.toLogArea(getAdType()), msg);
				AdTag tag = (AdTag) currentView.getTag();
				if (tag.getAd() instanceof HouseAdNetwork) {
					handleAdFailure(tag, 0);
				}
				break;
			}
			default:
				break;
			}		
			return false;
		}

		switch (msg.what) {
			case AD_LIST_LOADED:
				showAdList((AdWaterfallRequest.AdListResult) msg.obj);
				break;

			// ad network request responses
			case 2007:
			case 2015:
			case 2017:
			case 2019:
			case 2020:
			case 2044:
			case 2046:
			case 2048:
			case 2051:
			case 2053:
			case 2084: {
				View view1 = currentView;
				AdResponse response = (AdResponse) msg.obj;
				// Without a tagged current view no request is in flight, so the response is
				// dropped.
				if (view1 == null || view1.getTag() == null) {
					return false;
				}

				AdTag tag1 = (AdTag) currentView.getTag();
				AdRequest4 request = tag1.getRequest();

				if (response == null) {
					AppLogger.getInstance().logError(getAdType(), "AdResponse is null");
					// A null response fails the attempt only if the tag has a request to wait for.
					if (!tag1.getTimedOut() && request != null) {
						handleAdFailure(tag1, 2);
					}

					return false;
				}

				// Stale responses are dropped by comparing request identity, so a slow reply from
				// an earlier network cannot take over the current view.
				if (!tag1.getTimedOut() && response.getRequest() == tag1.getRequest()) {
					if (tag1.getAd().isVast()) {
						((VASTView) view1).loadVast(response.getBody());
						
					} else {
						// MRAID markup is built on a background thread, and LoadAdHtmlTask brings
						// the result back to the handler.
						if (response.isMraid()) {			
							resetAdState(tag1, 4);
							tag1.setContentReady(true);
							tag1.setHtml(response.getBody());
							tag1.setRequestId(((AdRequest4) response.getRequest()).getRequestId());
							HtmlProcessingThread thread = new HtmlProcessingThread(
									(WebView) view1, response.getBody(), tag1);
							thread.start();
						} else {
							// aiMatch bodies are script and run inside a zero-margin page; other
							// bodies are wrapped in a centered div with all margins zeroed.
							String html = (tag1.getAd() instanceof AiMatchAdNetwork) ? String
									.format("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\"/>"
										+ "<style>body { margin:0; padding:0; border:0;}</style>"
										+ "<script type='text/javascript'>%s</script>"
										+ "</head>"
										+ "<body></body></html>",
										response.getBody()): "<html><head>"
										+ "<div align='center'>"
										+ "<style>* {margin:0;padding:0;border:0}</style>"
										+ response.getBody()
										+ "</div>"
										+ "</head></html>";
							// MoPub tracking and landing URLs are kept for AdWebViewClient, which
							// uses them to route clicks.
							if (tag1.getAd() instanceof MopubAdNetwork) {
								tag1.getAd().setTrackingId(response.getTrackingUrl());
								((MopubAdNetwork) tag1.getAd()).setPlacementId(response.getLandingUrl());
							}
							resetAdState(tag1, 4);
							((WebView) view1).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
							tag1.setHtml(response.getBody());
							tag1.setRequestId(((AdRequest4) response.getRequest()).getRequestId());
						}
					}
				}
				break;
			}
			case SHOW_DEFAULT_AD:
				showAdList(AdManager.getInstance().getDefaultAd(getAdType()));
				break;
			case MILLENNIAL_REQUEST_FAILED: {
				MMAdView adView = (MMAdView) msg.obj;
				AdTag tag = (AdTag) adView.getTag();
				// Only the current Millennial view may fail the attempt; results from older views
				// are ignored.
				if (currentView == adView) {
					handleAdFailure(tag, 0);
				}
				break;
			}
			case AD_FETCH_PENDING: {
				View view = (View)msg.obj;
				// Layout happens only if no newer attempt has replaced the view in the meantime.
				if(view == currentView){
					layoutAdView(view);
				}
				break;
			}
			case AD_TIMEDOUT: {
				View view = (View) msg.obj;
				AdTag tag = (AdTag) view.getTag();
				// A timeout counts only for the current view that is not yet displayed.
				if (view == currentView && tag.getState() != 1) {
					onAdTimedOut(view);
				}
				break;
			}	
			case AD_VISIBILITY: {
				Pair node = (Pair) msg.obj;
				ItemConfig itemConfig = (ItemConfig) node.second;
				// Acts only when the label is non-empty and this view is on screen; the label is
				// passed to click handling for the shown ad.
				if (!TextUtils.isEmpty(itemConfig.getLabel()) && isShown()) {
					AppLogger.getInstance().logDebug(getAdType(), itemConfig.getLabel());
					AdTag tag2 = (AdTag) this.getChildAt(0).getTag();
					if (null != tag2) {
						AdUtils.handleClick(activityWrapper, tag2.getAd(), getAdType(), expanded, itemConfig.getLabel());
					}
				}
				break;
			}
			case REQUEST_AD_TIMED_OUT:{
				requestAd(AdEvent.REQUEST_AD_TIME_TASK);
				break;
			}
			case MILLENNIAL_REQUEST_COMPLETE: {
				MMAdView adView = (MMAdView) msg.obj;
				if (currentView == adView) {
					// Content is marked ready now, and layout goes through AD_FETCH_PENDING, so it
					// runs in a later handler pass that checks currentView again.
					resetAdState((AdTag) currentView.getTag(), 4);
					Message pending = Message.obtain();
					pending.what = AD_FETCH_PENDING;
					pending.obj = adView;
					handler.sendMessage(pending);
				}
				break;
			}
			case MILLENNIAL_REQUEST_ERROR: {
				MMAdView adView = (MMAdView) msg.obj;
				if (currentView == adView) {
					Message failed = new Message();
					failed.obj = adView;
					failed.what = MILLENNIAL_REQUEST_FAILED;
					handler.sendMessage(failed);
				}
				break;
			}
			case AD_COMPLETED:
			case AD_CLICKED:
			case EXPAND_COMPLETED:
			case RESIZE_COMPLETED:
			case FLURRY_AD_CLICKED:
				// Clicks, expands and resizes track an impression for the ad in the message's
				// view.
				trackImpression(((AdTag) (((View) msg.obj).getTag())).getAd());
				break;
			case IMAGE_AD_COMPLETED: {
				AdTag tag2 = (AdTag)currentView.getTag();
				// A timed-out image ad is not shown, even though its bitmap arrived.
				if(tag2.getAd() instanceof HouseAdNetwork && !tag2.getTimedOut()){
					ImageView imageView = (ImageView)currentView;			
					imageView.setImageBitmap(((HouseAdNetwork)tag2.getAd()).getCallback().getBitmap());
					resetAdState(tag2, 4);
					displayAdView(imageView,0,0,0);
				}
				break;
			}
			case AD_NETWORK_LIMIT_CHECKED: {

				Pair<?, ?> pair = (Pair<?, ?>) msg.obj;
				AdNetwork network = (AdNetwork) pair.second;
				// A network over its limit is skipped with cached set to true, so it is not
				// reported as unfilled.
				if ((Boolean) pair.first) {
					advanceQueue(true);
					return true;
				} else {
					if (AdPreferences.getInstance().isAdTestMode()) {
						AppLogger.getInstance().logDebug(getAdType(), "We're in TESTING ADS mode...Serving testing ads");
					}

					MMSDK.setBroadcastEvents(false);

					AppLogger.getInstance().logInfo(getAdType(), "Creating-> " + network.getNetworkName());

					AppLogger.getInstance().logInfo(getAdType(), network.getNetworkName() + " Timeout-> " + network.getDisplayDuration() / 1000.0 + " seconds");

					// A VAST network with disk-cache data is played from the file; every other
					// network goes to the instanceof chain below, where the first matching branch
					// wins.
					if(network.isVast() && network.getExtra() != null){
						Pair<?,?> cachedAd = (Pair<?,?>)network.getExtra();
						setCachedVastAd(network, (File)cachedAd.first, ((CachedVast)cachedAd.second).getXmlResponse());
					}
					else if (network instanceof HouseAdNetwork) {
						requestImageAd((HouseAdNetwork) network);
					} else if (network instanceof MillennialBaseAdNetwork) {
						requestMillennialAd((MillennialBaseAdNetwork) network);
					} else if (network instanceof AttAdNetwork) {
						requestAttAd((AttAdNetwork) network);
					} else if (network instanceof NexageAdNetwork) {
						requestNexageAd((NexageAdNetwork) network);
					} else if (network instanceof InMobiAdNetwork) {
						requestInMobiAd((InMobiAdNetwork) network);
					} else if (network instanceof JumptapAdNetwork) {
						requestJumpTapAd((JumptapAdNetwork) network);
					} else if (network instanceof SmaatoAdapter) {
						requestSmaatoAd((SmaatoAdapter) network);
					} else if (network instanceof AiMatchAdNetwork) {
						requestAiMatchAd((AiMatchAdNetwork) network);
					} else if (network instanceof MopubAdNetwork) {
						requestMoPubAd((MopubAdNetwork) network);
					} else if (network instanceof VerveAdNetwork) {
						requestVerveAd((VerveAdNetwork) network);
					} else if (network instanceof InneractiveAdNetwork) {
						requestInneractiveAd((InneractiveAdNetwork) network);
					} else if (network instanceof OpenXAdNetwork) {
						requestOpenXAd((OpenXAdNetwork) network);
					} else if (network instanceof AmazonAdNetwork) {
						requestAmazonAd((AmazonAdNetwork) network);
					} else if(network instanceof FlurryAdNetwork){
						FlurryAdNative pooledAd = pollFlurryAd();
						if(pooledAd != null){
							requestFlurryAd((FlurryAdNetwork) network, pooledAd);
						}
						else{
							requestFlurryAd((FlurryAdNetwork) network, null);
						}
					} else if (network instanceof GoogleAdExchangeAdNetwork) {
						requestGoogleAd((GoogleAdExchangeAdNetwork) network);
					} else if (network instanceof RubiconAdapter) {
						requestRubiconAd((RubiconAdapter) network);
					} else if (network instanceof AdColonyAdNetwork) {
						requestAdColonyAd((AdColonyAdNetwork) network);
					} else {
						AppLogger.getInstance().logDebug(getAdType(), "Ad not supported!");

					}
				}
				break;
			}
			case SCREEN_LIMIT_CHECKED:
				// A screen over its limit makes a banner show its default ad and any other type
				// stop refreshing.
				if ((Boolean) msg.obj) {
					if (getAdType() == AdType.BANNER) {
						handler.sendEmptyMessage(SHOW_DEFAULT_AD);
					} else {
						clearRequestAdTimer();
					}
				} else {
					if(AdManager.getInstance().getAppConfig().isEnabled()){
						AdLimitManager.getInstance().createAdNetworkLimit(this, getAdType().getValue());
					}
				}
				break;
				
			case PRE_FETCH_AD_COMPLETED: {
				Set set = (Set) msg.obj;
				// Counts a list fetch and lifts the prefetch block; the new loader marks the view
				// as loading.
				fetchAttempts++;
				preFetched = false;
				adLoader = new AdWaterfallRequest("image");
				JSONArray adArray = GetAdResponseCache.getInstance().getResponse(getAdType());
				// A cached list response is used when it parses to a non-empty list; a JSON error
				// or an empty list falls through to a fresh waterfall request.
				if (null != adArray) {
					try {
						List<AdNetwork> list = AdWaterfallRequest.parseAds(adArray, getAdType(), getAdType().getValue());
						if (!list.isEmpty()) {
							showAdList(new AdWaterfallRequest.AdListResult(list));
							break;
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				WaterfallType type = (getAdType() == AdType.BANNER) ? WaterfallType.BANNER : WaterfallType.LREC;
				adLoader.setContext(getAdType().getValue());
				// Networks come from the banner or LREC waterfall, filtered by the request
				// counter.
				adLoader.setAdNetworks(AdManager.getInstance().getRequestCounter().getFilteredNetworks(type), new HashSet());
				adLoader.setUseMulti(true);
				adLoader.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
				adLoader.setAdType(getAdType());
				adLoader.submitTo(this);
				break;
			}
			default:
				// Any unlisted code returns false, so the message is treated as unhandled.
				ok = false;
				break;
		}
		return ok;
	}

	private FlurryAdNative pollFlurryAd(){
		// Finds the first ready, non-expired native in pool order; expired ones are removed after
		// the loop, because removing inside the for-each would break the iteration.
		synchronized(poolLock){
			ArrayList<FlurryAdNative> expired = new ArrayList<FlurryAdNative>();
			FlurryAdNative ad = null;
			for(FlurryAdNative curAd : flurryAdPool){
				if(curAd.isExpired()){
					expired.add(curAd);
					AppLogger.getInstance().logDebug(getAdType(),"Flurry Ad pool mechanism: removed expired ad from pool: "+
							curAd.toString()+" pool size: "+flurryAdPool.size());
				}
				else if(curAd.isReady()){
					ad = curAd;
					break;
				}
			}

			for(FlurryAdNative curAd : expired){
				flurryAdPool.remove(curAd);
			}		
			if(ad != null){
				// The chosen native leaves the pool, so it cannot be handed out twice.
				int poolSize = removeFromFlurryPool(ad);
				AppLogger.getInstance().logDebug(getAdType(),"Flurry Ad pool mechanism: using pooled instance: "+
						ad.toString()+" pool size: "+poolSize);
			}
			return ad;
		}
	}

	/**
	 *  Set up and show the Ad lists
	 * @param result
	 */
	private void showAdList(AdNetwork defaultAd) {
		// Without a stored default ad there is nothing to show.
		if (defaultAd != null) {
			// Wraps the default ad in a one-entry list; a null default does nothing.
			showAdList(new AdWaterfallRequest.AdListResult(new ArrayList<AdNetwork>(Collections.singletonList(defaultAd))));
		}
	}

	private void showAdList(AdWaterfallRequest.AdListResult result) {
		// A new list starts fresh: events and unfilled names are cleared, and the queue is
		// replaced before its head is tried.
		adEvents.clear();
		if (result != null) {						
			adQueue = result.getAds();						
			failedNetworks.clear();
			setAd(adQueue.get(0));
		} else {
			// A null result falls back to the default ad.
			showAdList(AdManager.getInstance().getDefaultAd(getAdType()));
		}
		
	}

	/**
	 * Determines whether or not an ad is expanded
	 * @return
	 */
	public boolean isExpanded(){
		return expanded;
	}
	
	public boolean isResized(){
		return resized;
	}
	
	/**
	 * expand clicked video ads in lrec
	 */
	public void expandVideoAd() {
		// Applies only to a VAST ad in a RECT; any other view is left alone.
		if (getAdType() != AdType.RECT) {
			return;
		}

		View currentView = this.getCurrentAdView();
		if (!(currentView instanceof VASTView)) {
			return;
		}
		VASTView adView = (VASTView) currentView;
		RelativeLayout container = (RelativeLayout) this.getChildAt(0);
		AdTag tag = (AdTag) adView.getTag();

		int screenWidth = AdUtils.getScreenWidth();
		int screenHeight = AdUtils.getScreenHeight();
		// Expands to landscape dimensions: a 1080 by 1920 screen gives 1920 by 1080.
		int w = (screenWidth > screenHeight) ? screenWidth : screenHeight;
		int h = (screenWidth > screenHeight) ? screenHeight : screenWidth;
		container.setLayoutParams(createCenteredParams(w, h, tag));
		((RectAdView) this).setCloseButtonVisibility(false);
		adView.expand(w, h);
		adView.setMuted(false);
		expanded = true;
	}

	
	/**
	 * Collapse expanded video ads in lrec
	 */
	public void collapseVideoAd() {
		if (getAdType() != AdType.RECT) {
			return;
		}

		View currentView = this.getCurrentAdView();
		if (!(currentView instanceof VASTView)) {
			return;
		}
		VASTView adView = (VASTView) currentView;
		RelativeLayout container = (RelativeLayout) this.getChildAt(0);
		AdTag tag = (AdTag) adView.getTag();
		
		// Back to full screen width and the dp height, matching the size displayAdView gives
		// in-feed ads.
		container.setLayoutParams(createCenteredParams(AdUtils.getScreenWidth(), AdUtils.dpToPx(this.height), tag));
		adView.collapse(AdUtils.getScreenWidth(), AdUtils.dpToPx(this.height));
		((RectAdView) this).setCloseButtonVisibility(true);
		pauseVideoAd(adView, tag);
		expanded = false;
		// Collapsing ends the video, so isVideoActive is false and the CLOSE_EXP_AD request is not
		// held back.
		tag.setPlayValid(false);
		
		requestAd(AdEvent.CLOSE_EXP_AD);
	}

	/**
	 * Expand clicked web ads in lrec or banner
	 */
	public void expandWebAd(){
		
		expanded = true;
		// A RECT ad lives inside its container, so both are set to match the parent.
		View curView = (getAdType() == AdType.RECT) ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0);
		WebView webView = (WebView)curView;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (getAdType() == AdType.RECT) {
			((RelativeLayout) getChildAt(0)).setLayoutParams(params);
		}
		webView.setLayoutParams(params);	
		MraidBridge2.getInstance().sendMraidProperties(webView);
		// MRAID properties are sent before the state change, so the ad can read its new size when
		// it is told it expanded.
		MraidBridge2.getInstance().injectCallbacks(webView, new String[] { "stateChange", "expanded"});
	}
	
	/**
	 * Resize clicked  web ads in lrec or banner
	 */
	public void setResizedState(){
		resized = true;
		View curView = (getAdType() == AdType.RECT) ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0);
		WebView webView = (WebView)curView;	
		MraidBridge2.getInstance().injectCallbacks(webView, new String[] { "stateChange", "resized"});
	}
	
	/**
	 * Set the webview to the default size
	 */
	public void setDefaultState(){
		View curView = (getAdType() == AdType.RECT) ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0);
		WebView webView = (WebView)curView;	
		expanded = false;
		resized = false;
		
		// Restores the dp size on the web view and, for a RECT, on its container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdUtils.dpToPx(width), AdUtils.dpToPx(height));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webView.setLayoutParams(params);	
		
		if(getAdType() == AdType.RECT){
			RelativeLayout container = (RelativeLayout) this.getChildAt(0);
			params = new RelativeLayout.LayoutParams(AdUtils.dpToPx(width), AdUtils.dpToPx(height));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			container.setLayoutParams(params);
			// Index 2 is where displayAdView puts the close button, so an empty slot means it has
			// to be created again.
			if(container.getChildAt(2) == null){
				container.addView(createCloseButton((AdTag) null));
			}
		}
		MraidBridge2.getInstance().injectCallbacks(webView, new String[] { "stateChange", "default"});
		// Leaving the expanded state also asks for the next ad.
		requestAd(AdEvent.CLOSE_EXP_AD);
	}	

	/**
	 * Fire if there was an ad timeout
	 * @param v
	 */
	public void onAdTimedOut(View v) {
		AdTag tag = (AdTag) v.getTag();

		// Set first, so any callback that still arrives for this view is ignored.
		tag.setTimedOut(true);
		AppLogger.getInstance().logError(getAdType(), "Failed to load " + tag.getAd().getNetworkName() + " ad in timeout = " + tag.getAd().getDisplayDuration() / 1000.0 + " seconds");
		// A Flurry native may still finish loading, so it goes to the pool instead of being thrown
		// away.
		if(tag.getAd() instanceof FlurryAdNetwork && tag.getNativeAd() instanceof FlurryAdNative){
			FlurryAdNative pooledAd = (FlurryAdNative)tag.getNativeAd();
			AppLogger.getInstance().logDebug(getAdType(),"Flurry ad pool mechanism: timeout adding to pool ad: "+pooledAd.toString());
			int poolSize = addToFlurryPool(pooledAd);
			AppLogger.getInstance().logDebug(getAdType(),"Flurry ad pool mechanism: pool size: "+poolSize);
		}
		recordAdEvent(tag);
		// A WebView is destroyed here; other view types are left alone.
		if (v instanceof WebView) {
			AdUtils.destroyWebView((WebView)v);
		}
		tryNextAd();
	}

	/**
	 * Attempts to show the next ad
	 */
	private void tryNextAd() {
		advanceQueue(false);
	}

	/**
	 * Move to the next ad in the queue
	 * @param cached
	 */
	private void advanceQueue(boolean cached) {
		if (adQueue.size() > 0) {
			// Networks skipped for a limit (cached true) are not added to the unfilled list.
			if (!cached) {
				failedNetworks.add(adQueue.get(0).getNetworkName());
			}
			adQueue.remove(0);
		}

		if (adQueue.size() > 0) {
			setAd(adQueue.get(0));
			return;
		}
		// An exhausted list is reported with a null network and failureCount+1 failures, over the
		// time since the cycle start.
		reportLatency(null, failureCount + 1, System.currentTimeMillis() - requestStartTime, adTimeout, null);

		// Example: a list of three that all fail, on the first fetch, is reported with one
		// failure, raises failureCount to 1 and re-fetches; at three fetches the default ad is
		// shown instead.
		if (fetchAttempts < 3) {
			failureCount++;
			requestAd(AdEvent.PRE_FETCH);
		} else if (null != AdManager.getInstance().getDefaultAd(getAdType())) {
			showAdList(AdManager.getInstance().getDefaultAd(getAdType()));
		}
	}

	@Override
	public void onClick(View v) {
		AppLogger.getInstance().logDebug(getAdType(), "On click -> " + ((AdTag) v.getTag()).getAd());
		// Image ads send their network's tracking id as the click target.
		AdTag tag = (AdTag) v.getTag();
		AdUtils.handleClick(activityWrapper, tag.getAd(), getAdType(), expanded, tag.getAd().getTrackingId());
	}
	
	/**
	 * Records the shown ad in the ad history
	 * 
	 */
	class ImpressionTask implements Runnable {

		private AdNetwork ad;

		public ImpressionTask(AdNetwork ad) {
			this.ad = ad;
		}

		@Override
		public void run() {
			// Records the network and ad type with the current time in the shared history.
			AdHistoryManager.getInstance().add(new CachedAd(getAdType().getValue(), ad.getNetworkName(), System.currentTimeMillis()));
		}
	}

	/**
	 * Manages an inneractive ad view
	 *
	 */
	public class InneractiveVideoAd implements StoryStateListener, AdStateListener {

		/**
		 * Exposes the enclosing AdView to the tasks that receive this object.
		 */
		public final AdView owner = AdView.this;
		private AdViewController player;
		private boolean fullscreen;
		private boolean sentFullscreenEvent;

		public InneractiveVideoAd(AdViewController player) {
			this.player = player;
		}

		@Override
		public void onError2(AdError2 details) {
		}

		@Override
		public void onAdStatusChanged(AdStatus status) {
			AdTag tag = (AdTag) player.getView().getTag();

			switch (status) {
				// Any failure ends playback and posts FinishAdTask to the handler.
				case Failed_Fetching:
				case Fetch_Timeout:
				case No_Ad:
				case Parsing_Error:
				case Error_Playing_All: {
					tag.setPlayValid(false);
					handler.post(new FinishAdTask(this, tag));
					break;
				}
				case Completed: {
					tag.setPlayValid(false);
					// Completion switches refresh back on and hands over to VideoFinishTask2 after
					// two seconds.
					setRefreshing(true);
					handler.postDelayed(new VideoFinishTask2(this), 2000L);
					break;
				}
				case Paused: {
					// Pauses and plays feed the play timer, and playing also holds back refresh.
					tag.pausePlayTimer();
					break;
				}
				case Playing: {
					setRefreshing(false);
					tag.startPlayTimer();
					break;
				}
				case Ready: {
					// A ready player is shown only if its load did not time out; CloseShownAdTask
					// follows after one second, and a timed-out player is destroyed.
					if (!tag.getTimedOut()) {

						tag.setPlayValid(true);
						resetAdStateOf(AdView.this, tag, 4);
						layoutAdView(player.getView());
						handler.postDelayed(new CloseShownAdTask(this), 1000L);
					} else {
						destroy();
					}
					break;
				}
				default:
					break;
			}

		}

		@Override
		public void onAdAvailabilityChanged(boolean hasAd) {
		}

		@Override
		public void onStateChanged(StoryEvent event) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "Inneractive story event: " + event);
			switch (event) {
				case Ad_Moving_To_Fullscreen: {
					fullscreen = true;
					// The first move to full screen tracks an impression through RESIZE_COMPLETED,
					// and later moves do not.
					if (!sentFullscreenEvent) {
						Message msg = new Message();
						msg.obj = player.getView();
						msg.what = RESIZE_COMPLETED;
						handler.sendMessage(msg);
						sentFullscreenEvent = true;
					}
					break;
				}
				case Ad_Exiting_Fullscreen: {
					fullscreen = false;
					break;
				}
				default:
					break;
			}
		}

		public AdViewController getPlayer() {
			return player;
		}

		public boolean isFullscreen() {
			return fullscreen;
		}

		/**
		 * Clearing the field lets a later RECT request build a new Inneractive player.
		 */
		public void destroy() {
			Story.removeStoryStateListener(this);
			if (player.getView().getParent() != null) {
				((ViewGroup) player.getView().getParent()).removeAllViews();
			}
			player.onDestroy();
			inneractiveAd = null;
			AppLogger.getInstance().logDebug(LogArea.SDK, "Inneractive video ad destroyed");
		}
	}

	private int addToFlurryPool(FlurryAdNative ad){
		// Returns the pool size after the change, for logging.
		synchronized(poolLock){
			flurryAdPool.add(ad);
			return flurryAdPool.size();
		}
	}

	private boolean isInFlurryPool(FlurryAdNative ad){
		synchronized(poolLock){
			return flurryAdPool.contains(ad);
		}
	}

	private int removeFromFlurryPool(FlurryAdNative ad){
		synchronized(poolLock){
			flurryAdPool.remove(ad);
			return flurryAdPool.size();
		}
	}
	
	
	
	private void bindFlurryAdViews(FlurryAdNative flurryAd, AdTag tag, View root){
		FlurryAdNativeAsset image = null;
		// Looks up a branding logo, source and headline, plus the first image present in the order
		// high quality, then original.
		FlurryAdNativeAsset brandingImage = flurryAd.getAsset("secHqBrandingLogo");		
		FlurryAdNativeAsset source = flurryAd.getAsset("source");	
		FlurryAdNativeAsset headline = flurryAd.getAsset("headline");
		String[] imageOrder = new String[]{"secHqImage","secOrigImg"};
		for(String region : imageOrder){
			image = flurryAd.getAsset(region);
			if(image != null){
				break;
			}
		}

		ImageView imageView = (ImageView) root.findViewById(AppResources.IdRes.ivFlurryPic);
		ImageView logoView = (ImageView) root.findViewById(AppResources.IdRes.ivFlurryBrandingLogo);
		TextView headlineView = (TextView) root.findViewById(AppResources.IdRes.tvFlurryLrecHeadline);
		TextView sourceView = (TextView)root.findViewById(AppResources.IdRes.tvFlurrySource);
		Button ctaView = (Button) root.findViewById(AppResources.IdRes.btnFlurryCTA);

		// All four assets are needed; a missing one fails the attempt with state 0 and destroys
		// the native.
		if(image != null && brandingImage != null && source != null && headline != null){
			image.loadAssetIntoView(imageView);
			brandingImage.loadAssetIntoView(logoView);
			source.loadAssetIntoView(sourceView);
			headline.loadAssetIntoView(headlineView);
			String adText = tag.getAd().getAppKey();
			// The button text is the network's app key, or a string resource when the key is
			// empty.
			ctaView.setText((!TextUtils.isEmpty(adText)) ? adText : getResources().getString(AppResources.StringRes.flurry_cta));
			resetAdState(tag, 4);
			tag.setNativeAd(flurryAd);
			layoutAdView(root);
		}
		else{
			AppLogger.getInstance().logDebug(getAdType(), "Flurry ad failed because assets were missing");
			handleAdFailure(tag, 0);
			flurryAd.destroy();
		}
	}

	/**
	 * Handle flurry ad events
	 *
	 */
	class FlurryListener implements FlurryAdNativeListener{

		/**
		 * Only the first of onFetched or onError acts, so one native cannot both show and fail the
		 * same attempt.
		 */
		private boolean handled = false;
		private ViewGroup container;
		public FlurryListener(ViewGroup container){
			this.container = container;
		}

		@Override
		public void onImpressionLogged(FlurryAdNative flurryAdNative) {
		}

		@Override
		public void onFetched(FlurryAdNative flurryAdNative) {
			if(!handled){
				handled = true;
				AdTag tag = (AdTag)container.getTag();				
				// A native that is already pooled timed out earlier and is left in the pool for
				// pollFlurryAd, instead of replacing the current ad.
				if(!isInFlurryPool(flurryAdNative)){
					AppLogger.getInstance().logDebug(LogArea.BANNER ,"Flurry Ad pool mechanism: showing ad");
					bindFlurryAdViews(flurryAdNative, tag, container);
				}
				else{
					AppLogger.getInstance().logDebug(LogArea.BANNER ,"Flurry Ad pool mechanism: background loaded ad in pool response ok ad: "+flurryAdNative.toString());
				}
			}
		}

		@Override
		public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
			if(!handled){
				handled = true;
				AppLogger.getInstance().logError(getAdType(), "Flurry Ad Load Error: " + flurryAdErrorType.toString());
				// A failed native is removed from the pool; handleAdFailure advances the queue
				// only if the attempt has not timed out.
				int poolSize = removeFromFlurryPool(flurryAdNative);
				AppLogger.getInstance().logDebug(LogArea.BANNER ,"Flurry Ad pool mechanism: attempted to remove from pool due to error: "+flurryAdErrorType.toString()+" ad: "+flurryAdNative+" pool size: "+poolSize);
				handleAdFailureOf(AdView.this, (AdTag)container.getTag(), 0);
				flurryAdNative.destroy();
			}
		}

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
			// The click becomes FLURRY_AD_CLICKED, which tracks an impression on the handler
			// thread.
			AppLogger.getInstance().logDebug(getAdType(), "Flurry ad clicked");
			Message msg = Message.obtain();
			msg.obj = container;
			msg.what = FLURRY_AD_CLICKED;
			handler.sendMessage(msg);					
		}

	}

	/**
	 * Static entry points that reach the private resetAdState and handleAdFailure for code that
	 * holds an AdView reference.
	 */
	public static void resetAdStateOf(AdView adView, AdTag tag, int state) {
		adView.resetAdState(tag, state);
	} 


	public static void handleAdFailureOf(AdView adView, AdTag tag, int state) {
		adView.handleAdFailure(tag, state);
	}
	
	/**
	 * 
	 * Class to handle amazon ad events
	 */
	public class AmazonAdListener extends DefaultAdListener {

		public final AdView owner = AdView.this;
		private AmazonAdNetwork request;

		public AmazonAdListener(AmazonAdNetwork request) {
			this.request = request;
		}

		/** Sent when an ad is loaded. */
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			// The listener is detached before anything else, so no further callbacks arrive for
			// this load.
			ad.setListener(null);

			AdLayout view = (AdLayout) ad;
			AdTag tag = (AdTag) view.getTag();
			AppLogger.getInstance().logDebug(LogArea.SDK, "Amazon Ad Loaded: canExpand = " + adProperties.canExpand() + " canPlayVideo = " + adProperties.canPlayVideo() + " canAudio = " + adProperties.canPlayAudio() + " adType = " + adProperties.getAdType().toString() + " adTimedout = " + tag.getTimedOut());
			// A loaded ad is attached through a task posted to the handler, unless its load timed
			// out.
			if (!tag.getTimedOut()) {
				AttachAdToLayoutTask task = new AttachAdToLayoutTask(this, tag, view);
				handler.post(task);
			}

		}

		/** Sent when an ad fails to load. */
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			AppLogger.getInstance().logError(LogArea.SDK, "Amazon Ad Load Error: " + error.getMessage());
			ad.setListener(null);

			AdLayout view = (AdLayout) ad;
			ShowTaggedAdTask task = new ShowTaggedAdTask(this, view);
			handler.post(task);
		}

		/** Sent when an ad is expanded. */
		@Override
		public void onAdExpanded(Ad ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "Amazon Ad Expanded");

			trackImpression(request);
			// While expanded, refresh is off and the state is broadcast; collapsing reverses both
			// and posts CloseExpiredAdTask.
			expanded = true;
			setRefreshing(false);
			RequestService.getInstance().dispatch(2071);
		}

		/** Sent when an ad is collapsed. */
		@Override
		public void onAdCollapsed(Ad ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "Amazon Ad Collapsed");
			expanded = false;
			setRefreshing(true);
			RequestService.getInstance().dispatch(2072);
			CloseExpiredAdTask task = new CloseExpiredAdTask(this);
			handler.post(task);
		}
	}
	
	public class AdColonyListener implements NativeAdListener {

		public final AdView adView = AdView.this;
		private AdColonyListener() {
		}
		
		@Override
		public void onVisibilityChanged (boolean visible, AdColonyNativeAdView v) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "AdColony inFeed ad started [expanded=" + visible + "]");
			AdTag tag = (AdTag) v.getTag();
			if (!tag.getTimedOut()) {
				// Starts muted, and the play timer runs only while the view is on screen;
				// otherwise playback is paused.
				v.setMuted(true);
				if (isShown()) {
					setRefreshing(false);
					tag.startPlayTimer();
				} else {
					v.pause();
				}
			}
		}

		@Override
		public void onReady (boolean visible, AdColonyNativeAdView v) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "AdColony inFeed ad finished [expanded=" + visible + "]");
			((AdTag)v.getTag()).setPlayValid(false);
			if (visible) {
				Message msg = new Message();
				msg.obj = v;
				msg.what = EXPAND_COMPLETED;
				handler.sendMessage(msg);
				setRefreshing(true);
			} else {
				handler.postDelayed(new VideoFinishRunnable(this), 2000L);
			}
		}
	}

	/**
	 * Handles the events of a vast video ad
	 */
	public class VastListener implements VASTView.Listener {

		public final AdView owner = AdView.this;
		public final AdView adView = AdView.this;
		private VastListener() {
		}

		@Override
		public void onAdReady(VASTView view) {
			AdTag tag = (AdTag) view.getTag();
			// A ready VAST view is shown only if its load did not time out; otherwise it is
			// released.
			if (!tag.getTimedOut()) {
				tag.setPlayValid(true);
				resetAdStateOf(AdView.this, tag, 4);
				layoutAdView(view);
			} else {
				view.release();
			}
		}

		@Override
		public void onAdError(VASTView view, VastError error) {
			AdTag tag = (AdTag) view.getTag();
			tag.setPlayValid(false);
			// The error ends playback, and the rest is handled by PlayVastAdTask on the handler.
			handler.post(new PlayVastAdTask(this, tag, view));
		}

		@Override
		public void onAdEvent(VASTView view, TrackingEvent event) {
			AdTag tag = (AdTag) view.getTag();
			// Each tracking event stores a full latency URL for the ad type in preferences.
			String url = buildLatencyReport(tag.getAd(), tag.getPriority(), tag.getLoadTime(), getAdTimeout(tag.getAd()), view.getCurrentEvent()).getFullUrl();
			AdPreferences.getInstance().setVastImpressionUrl(url, getAdType());
		}

		@Override
		public void onAdClicked(VASTView view) {
			RequestService.getInstance().dispatch(2037);
		}

		@Override
		public void onAdCompleted(VASTView view) {
			((AdTag) view.getTag()).setPlayValid(false);
			// Completion hands over to VideoFinishTask after two seconds.
			handler.postDelayed(new VideoFinishTask(this, view), 2000L);
		}
	}
	
	/**
	 * 
	 * Class that listens to millennial ad events
	 */
	class MillennialListener implements RequestListener {

		private MillennialListener() {
		}

		@Override
		public void requestCompleted(MMAd ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "MillennialAd -> Completed");
			// SDK callbacks only post messages, so handling happens on the handler thread, where
			// the currentView checks apply.
			postMessage((MMAdView) ad, MILLENNIAL_REQUEST_COMPLETE);
		}

		@Override
		public void requestFailed(MMAd ad, MMException exception) {
			AppLogger.getInstance().logError(LogArea.SDK, "MillennialAd -> Failed Exception: " + exception.toString());
			postMessage((MMAdView) ad, MILLENNIAL_REQUEST_ERROR);
		}

		@Override
		public void MMAdOverlayLaunched(MMAd ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "MillennialAd Overlay Launched");
		}

		@Override
		public void MMAdRequestIsCaching(MMAd ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "MillennialAd is Caching");
		}

		@Override
		public void MMAdOverlayClosed(MMAd ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "MillennialAd is Closed");
		}

		@Override
		public void onSingleTap(MMAd ad) {
			AppLogger.getInstance().logDebug(LogArea.SDK, "MillennialAd Clicked to overlay");
			// A single tap is reported as AD_COMPLETED, which tracks an impression.
			postMessage((MMAdView) ad, AD_COMPLETED);
		}

		private void postMessage(MMAdView ad, int type) {
			Message msg = new Message();
			msg.obj = ad;
			msg.what = type;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 
	 * Class to handle google ad exchange listner
	 */
	public class GoogleAdListener extends AdListenerBase {

		public final AdView owner = AdView.this;
		public com.google.android.gms.ads.AdView adView;

		public GoogleAdListener(com.google.android.gms.ads.AdView adView) {
			this.adView = adView;
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			AppLogger.getInstance().logDebug(LogArea.SDK, "Google ad exchange ad closed");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			AppLogger.getInstance().logError(LogArea.SDK, "Google ad exchange ad failed to load; errorCode = " + errorCode);
			// The listener is detached, and ReloadAdTask continues on the handler.
			adView.setAdListener(null);
			ReloadAdTask task = new ReloadAdTask(this);
			handler.post(task);
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			AppLogger.getInstance().logDebug(LogArea.SDK, "Google ad exchange ad left application");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			AppLogger.getInstance().logDebug(LogArea.SDK, "Google ad exchange ad loaded");
			AdTag tag = (AdTag) adView.getTag();
			// A late load after a timeout destroys the Google view instead of showing it.
			if (!tag.getTimedOut()) {
				ReplaceAdTask task = new ReplaceAdTask(this, tag);
				handler.post(task);
			} else {
				adView.destroy();
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			AppLogger.getInstance().logDebug(LogArea.SDK, "Google ad exchange ad opened");
			postMessage(adView, AD_CLICKED);
		}

		private void postMessage(com.google.android.gms.ads.AdView ad, int type) {
			Message msg = new Message();
			msg.obj = ad;
			msg.what = type;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Toggles the sound of an in-feed video ad
	 */
	public class MuteClickListener implements View.OnClickListener {

		private View adView;

		public MuteClickListener(View adView) {
			this.adView = adView;
		}

		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			AdTag tag = (AdTag) adView.getTag();
			boolean mute;
			// Flips the flag on each tap: visible false gives mute true, and the icon and flag
			// follow.
			if (!tag.getVisible()) {
				mute = true;
			} else {
				mute = false;
			}
			button.setImageDrawable(getResources().getDrawable(mute ? AppResources.DrawableRes.mute : AppResources.DrawableRes.unmute));
			tag.setVisible(mute);
			// Muting pauses the Inneractive player and unmuting restarts it.
			if (tag.getAd() instanceof InneractiveAdNetwork || inneractiveAd != null) {
				if (mute) {
					inneractiveAd.getPlayer().pause();
				} else {
					inneractiveAd.getPlayer().start();
				}
			}
		}
	}

	/**
	 * 
	 * Builds the MRAID html of an ad in the background
	 */
	public class HtmlProcessingThread extends Thread {

		public WebView webView;
		String html;
		public AdTag tag;

		public HtmlProcessingThread(WebView webView, String html, AdTag tag) {
			this.webView = webView;
			this.html = html;
			this.tag = tag;
		}

		@Override
		public void run() {
			// Runs the MRAID HTML build off the handler thread, then posts the result back to be
			// loaded.
			String html = htmlProcessor.buildHtml(this.html, tag.getAd());
			handler.post(new LoadAdHtmlTask(this, html));
		}
	}

	/**
	 * 
	 * The native bridge class for inneractive ads to load their ads
	 */
	public class InneractiveJsBridge {

		public final AdView owner = AdView.this;
		Context mContext;
		public WebView adView;

		public InneractiveJsBridge(Context c, WebView adView) {
			mContext = c;
			this.adView = adView;
		}

		@JavascriptInterface
		public void setClientId(String inneractiveClientId) {
			AppLogger.getInstance().logDebug(getAdType(), "Inneractive client id: " + inneractiveClientId);
			// Stored for later Inneractive web requests, which send it as the campaign id.
			AdPreferences.getInstance().setInneractiveClientId(inneractiveClientId);
		}

		@JavascriptInterface
		public void setPingerInneractiveErrorString(String errorString) {
			AppLogger.getInstance().logError(getAdType(), "Inneractive status: " + errorString);
			// "OK" counts as a fill, and "House Ad" counts only in test mode.
			boolean hasFill = ("OK".equals(errorString) || ("House Ad".equals(errorString) && AdPreferences.getInstance().isAdTestMode()));

			// JavaScript interface methods run on a WebView background thread, so the result is
			// posted to the handler.
			AdVisibilityTask task = new AdVisibilityTask(this, hasFill);
			handler.post(task);
		}
	}

	class AdWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SmartWebView v = (SmartWebView) view;
			AppLogger.getInstance().logDebug(getAdType(), "redirect url = " + url + " isWebViewClicked = " + v.isTouched());

			// Returning true blocks navigations the user did not start by touching the view.
			if (!v.isTouched()) {
				return true;
			} else {
				v.resetTouched();
				AdTag tag = (AdTag) view.getTag();
				// Lets through the single navigation started by a MoPub in-view load.
				if (tag.redirecting) {
					tag.setRedirecting(false);
					return false;
				}

				if (tag.getAd() instanceof MopubAdNetwork) {
					if (url.equals("mopub://finishLoad")) {
						return true;
					}

					MopubAdNetwork mopubAd = (MopubAdNetwork)tag.getAd();
					// MoPub URLs outside the landing prefix are loaded inside the view, and the
					// next navigation is marked as allowed.
					if (!TextUtils.isEmpty(mopubAd.getPlacementId()) && !url.toLowerCase().startsWith(mopubAd.getPlacementId().toLowerCase())) {
						view.loadUrl(url);
						tag.setRedirecting(true);
						return true;
					}

					try {
						// Other MoPub clicks go through the tracking URL with the target encoded
						// in r; a target of "a b" is sent as "&r=a+b".
						url = tag.getAd().getTrackingId() + "&r=" + URLEncoder.encode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
				}

				AdUtils.handleClick(activityWrapper, tag.getAd(), getAdType(), expanded, url);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the current, not yet attached view is checked, so a relayout or a stale page
			// does nothing.
			if (view != currentView) {
				return;
			} else if (view.getParent() != null) {
				//This view has already been attached - do not relayout
			} else {
				AdTag tag = (AdTag) view.getTag();
				// Sends the page body back to ContentCheckBridge, along with whether the ad is
				// from Inneractive.
				view.loadUrl("javascript:window.ContentChecker.setBodyContent(document.getElementsByTagName('BODY')[0].innerHTML, "+ (tag.getAd() instanceof InneractiveAdNetwork) +");");
				if (tag.getContentReady()) {
					PackageManager pm = getContext().getPackageManager();
					// SMS and phone support follow the telephony feature, and calendar support
					// needs API level 14 or above.
					boolean hasPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

					setWebViewLayout(view);
					MraidBridge2.getInstance().setViewId(view, new String[] { "" + view.getId() });
					MraidBridge2.getInstance().setSupportsSms(view, hasPhone);
					MraidBridge2.getInstance().setSupportsTel(view, hasPhone);
					MraidBridge2.getInstance().setSupportsCalendar(view, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
					MraidBridge2.getInstance().injectCallbacks(view, new String[] { "viewableChange", "YES" });
					MraidBridge2.getInstance().injectCallbacks(view, new String[] { "stateChange", "default" });
					// "ready" is sent last, after position, id, features and state, so the ad sees
					// full data when it starts.
					MraidBridge2.getInstance().injectCallbacks(view, new String[] { "ready" });
				}
			}
		}
	}

	/**
	 * 
	 * An object used by inneractive ads to check if they have filled
	 */
	public class ContentCheckBridge {

		public final AdView owner = AdView.this;
		public boolean adWasShown;
		public WebView adView;

		public ContentCheckBridge(WebView adView) {
			this.adView = adView;
		}

		@JavascriptInterface
		public void setBodyContent(String content, boolean isInneractive) {
			// A body that is empty or only whitespace counts as no fill.
			boolean hasContent = !TextUtils.isEmpty(content.trim());
			
			// Posted because JavaScript interface calls arrive off the handler thread.
			AdErrorHandlerTask task = new AdErrorHandlerTask(this, hasContent, content, isInneractive);
			handler.post(task);
		}
	}

	// Decodes an obfuscated string constant from the byte table
	private static String decodeString(int offset, int index, int length) {
		byte[] table = scrambleKey;
		// The output has length*4+1 bytes; its first byte is 50 minus three times offset, and each
		// later byte subtracts the next table entry from the one before, starting at position
		// index+5.
		int size = length * 4 + 1;
		int pos = 0;
		int tableIndex = index + 4;
		int value = 50 - offset * 3;
		byte[] out = new byte[size];
		int last = size - 1;
		if (table == null) {
			value += -tableIndex;
		}
		while (true) {
			out[pos] = (byte) value;
			tableIndex++;
			// Returns as soon as the last byte is written, so with length 0 the table is never
			// read.
			if (pos == last) {
				// The hibyte constructor of String turns each byte into one char in the range 0 to
				// 255.
				return new String(out, 0);
			}
			byte b = table[tableIndex];
			pos++;
			value += -b;
		}
	}
}
