/*
 * Runs a waterfall of full screen ad networks, trying one at a time until one presents or the list
 * runs out. Message 2081 builds the ordered list from a cached server response or a new request,
 * each 2079 message loads one network through its SDK or request class, and the SDK callbacks post
 * codes 0 (presented), 1 (load failed) or 2 (dismissed) back to the same handler. The list, the
 * active request, the current ad with its start time, the timing records and the failed names all
 * live on the singleton and change only through handleMessage and the methods it calls. A load
 * failure drops the head of the list and tries the next entry, while a presentation or any reset
 * ends the waterfall by clearing the list and the request. Each ending sends an impression report
 * with sampled latency records and broadcasts the ready state as message 2025.
 */
package app.ads;

import static app.ads.AppLogger.LogArea.BASIC;
import static app.ads.AppLogger.LogArea.FULLSCREEN;
import static app.ads.AppLogger.LogArea.SDK;
import static app.ads.AppLogger.LogArea.VIDEOREWARD;
import static com.galvidex.adlib.ui.AdView.AdType.FULL_SCREEN;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.galvidex.adlib.ui.AdView.AdType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton manager for full screen ads
 */
public class FullScreenAdManager implements Handler.Callback, RewardListener, AdEventListener, MessageHandler
{
	// callback given to AdColony SDK
	class AdColonyListener implements AdResponseListener, AdHolder
	{
		// ad adapter
		private AdNetwork ad;
		
		// state fields
		private boolean videoStarted;
		
		// construct the callback
		public AdColonyListener(AdNetwork ad)
		{
			this.ad = ad;
		}
		
		@Override
		public AdNetwork getAd()
		{
			return ad;
		}
		
		/**
		 * A canceled video posts code 2, which resets the waterfall as DISMISSED. A finish before
		 * videoStarted was set posts code 1, so the next network is tried. A finish after the flag
		 * was set posts nothing more. adColonyAd is cleared in every case, so resetAdColony no
		 * longer sees a show in progress.
		 */
		@Override
		public void onAdReady(AdInfo info)
		{
			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "FSA " + ad.getNetworkName() + " -> video finished" );
			adColonyAd = null;
			if (info.canceled()) {
				sendResult(this, 2); // dismissed
			}
			else if (!videoStarted) {
				sendResult(this, 1); // load failure
			}
		}

		/**
		 * Posts code 0, which handleMessage treats as presented for AdColony networks even when no
		 * waterfall is active. It then sets videoStarted, so a later onAdReady on this listener
		 * does not also report a load failure.
		 */
		@Override
		public void onAdFailed(AdInfo info)
		{
			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "FSA " + ad.getNetworkName() + " -> video started" );
			sendResult(this, 0);
			adColonyAd = null;
			videoStarted = true;
		}
	}
	
	/**
	 * Passes Flurry interstitial events to the manager's handler. Only onDisplay (code 0) and
	 * onError (code 1) affect the waterfall; the other callbacks only log.
	 */
	class FlurryAdListener implements FlurryAdInterstitialListener, AdHolder
	{
		// ad adapter
		private FlurryAdNetwork adSpec;

		// construct the listener
		public FlurryAdListener(FlurryAdNetwork adSpec)
		{
			this.adSpec = adSpec;
		}

		// ###### AdHolder implementation
		@Override
		public AdNetwork getAd()
		{
			return adSpec;
		}

		// ###### FlurryAdInterstitialListener implementation
		@Override
		public void onFetched(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad fetched" );
			// The ad is displayed straight after the fetch. When the SDK reports it is not ready,
			// nothing is shown or posted from here.
			if (!interstitialAd.isReady()) return;
			interstitialAd.displayAd();
			logAdCaching(this, "caching complete");
		}

		@Override
		public void onRendered(FlurryAdInterstitial interstitialAd)
		{
		}

		@Override
		public void onVideoCompleted(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad video completed" );
		}

		@Override
		public void onAppExit(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad app exit" );
		}

		@Override
		public void onClicked(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad clicked" );
		}

		@Override
		public void onClose(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad closed" );
		}

		@Override
		public void onDisplay(FlurryAdInterstitial interstitialAd)
		{
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad displayed" );
			sendResult(0);
		}

		@Override
		public void onError(FlurryAdInterstitial interstitialAd, FlurryAdErrorType adErrorType, int errorCode)
		{
			sendResult(1);
			AppLogger.getInstance().logDebug( SDK, "Flurry fullscreen ad error: " + adErrorType );
		}

		/**
		 * Uses the same message layout as the outer sendResult: obj is this listener, so
		 * handleMessage can reach the network through getAd.
		 */
		private void sendResult(int code)
		{
			Message msg = new Message();
			msg.obj = this;
			msg.what = code;
			handler.sendMessage(msg);
		}
	}

	// reasons for ending a full screen waterfall
	public enum FullScreenResult
	{
		/**
		 * DISMISSED comes from code 2, UNFILLED from an exhausted list, LIST_EMPTY from a null
		 * list result, GET_AD_ERROR from an error 2005 message and TIMEOUT from onTimeout.
		 * resetWithState uses the value only in its log line.
		 */
		UNFILLED, TIMEOUT, GET_AD_ERROR, LIST_EMPTY, DISMISSED
	}

	// listener for Google ad exchange interstitial events
	class GoogleAdListener extends AdListenerBase implements AdHolder
	{
		private GoogleAdExchangeAdNetwork adUnit;
		private GoogleAdView adView;

		/**
		 * The view is kept so that onAdLoaded can show the same instance that was loaded.
		 */
		public GoogleAdListener(GoogleAdExchangeAdNetwork adUnit, GoogleAdView adView)
		{
			this.adUnit = adUnit;
			this.adView = adView;
		}

		@Override
		public void onAdClosed()
		{
			super.onAdClosed();

			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Google exchange ad closed" );
		}

		@Override
		public void onAdFailedToLoad( int errorCode )
		{
			super.onAdFailedToLoad( errorCode );

			// A failed load posts code 1, which records the failure and advances the waterfall.
			logAdCaching(this, "caching failed Exception : " + errorCode);

			sendResult( this, 1 );
		}

		@Override
		public void onAdLeftApplication()
		{
			super.onAdLeftApplication();

			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Google exchange ad left application" );
		}

		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();

			logAdCaching(this, "caching complete");
			// A load that completes after the waterfall has ended is not shown. isLoaded is
			// checked again before show is called.
			if (!getInstance().hasActiveQueue()) return;
			if (adView.isLoaded()) {
				adView.show();
			}
		}

		@Override
		public void onAdOpened()
		{
			super.onAdOpened();

			// Opening the interstitial is the presented signal for this network, sent as code 0.
			logAdLoaded(this, "load finish");
			sendResult(this, 0);
		}

		@Override
		public AdNetwork getAd() {
			return adUnit;
		}
	}

	// listener for Millennial interstitial requests
	class MillennialAdListener implements RequestListener, AdHolder
	{
		private MillennialBaseAdNetwork config;
		
		public MillennialAdListener( MillennialBaseAdNetwork adNetwork )
		{
			config = adNetwork;
		}
		
		@Override
		public void MMAdOverlayClosed( MMAd ad )
		{
			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "MillennialAd Overlay Closed" );
		}

		@Override
		public void MMAdOverlayLaunched( MMAd ad )
		{
			logAdLoaded(this, "load finish");
			sendResult(this, 0);
		}

		@Override
		public void MMAdRequestIsCaching( MMAd ad )
		{
			logAdCaching(this, "caching in progress");
		}

		@Override
		public void requestCompleted( MMAd ad )
		{
			logAdCaching(this, "caching complete");
			// A cached interstitial is displayed only while a waterfall is active, as with Google.
			// The presented signal comes later, from MMAdOverlayLaunched.
			if (getInstance().hasActiveQueue()) {
				((MMInterstitial)ad).display();
			}
		}

		@Override
		public void requestFailed( MMAd ad, MMException exception )
		{
			logAdCaching(this, "caching failed Exception : " + exception);
			sendResult(this, 1);
		}

		@Override
		public void onSingleTap(MMAd mmAd)
		{
			AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "MillennialAd Clicked to overlay" );
		}

		@Override
		public AdNetwork getAd()
		{
			return config;
		}
	}

	private static FullScreenAdManager instance; // singleton instance
	/**
	 * Used to build the SDK views and requests in the load methods. It stays null until setContext
	 * is called.
	 */
	private Context context;

	/**
	 * Non-null only while a waterfall runs. It is created in case 2081 and cleared on
	 * presentation, on every reset and by resetAdColony. hasActiveQueue and removeCurrentAd depend
	 * on it.
	 */
	private AdWaterfallRequest adQueue; // ads request

	// names of ads that failed in the current waterfall
	private List<String> dismissedIds = new ArrayList<>();

	/**
	 * Remaining networks in waterfall order. Index 0 is the entry being tried and is removed when
	 * it fails or is skipped.
	 */
	private List<AdNetwork> adList = new ArrayList<>();
	/**
	 * Set when case 2079 starts a load, and cleared when that load fails or a non-VAST ad
	 * presents. While it is still set, resetWithState and recordShowLatency record its timing.
	 */
	private AdNetwork currentAd;	//current ad that is being shown
	private WebView webView; // cached webview
	/**
	 * Non-null from the moment an AdColony dialog is created until its listener reports back.
	 * resetAdColony uses it to tell whether a show is in progress.
	 */
	private AdColonyDialog adColonyAd; // ad colony ad
	/**
	 * Built with this class as callback, so SDK listener messages, local results and
	 * handleMessage2 copies all run through handleMessage on the looper of the thread that first
	 * called getInstance.
	 */
	private Handler handler = new Handler( this ); // handler for callbacks and
													// callback messages
	// Private constructor prevents instantiation from other classes.
	private FullScreenAdManager()
	{
		// Runs once, on the first getInstance call, and registers the single instance with
		// ActivityHolder.
		ActivityHolder.register(this);
	}

	public static FullScreenAdManager getInstance()
	{
		// The instance is created lazily on the first call; later calls return the same object.
		if (instance == null) instance = new FullScreenAdManager();
		return instance;
	}

	// set the context
	public void setContext( Context context )
	{
		this.context = context;
	}

	public boolean hasActiveQueue()
	{
		return adQueue != null;
	}

	public void onTimeout() {
		// A timeout ends the waterfall like other failures. Any ad still loading gets a count-0
		// timing record first.
		resetWithState(FullScreenResult.TIMEOUT);
	}

	/**
	 * Set when case 2081 builds a list. It is zero before that, and logLatencySample then reports
	 * a waterfall latency of 0.
	 */
	private long listStartTime;
	/**
	 * Cleared for each new list and set when a VAST network fails to load. When set, both
	 * presentation and reset ask VastCache to refill.
	 */
	private boolean vastCached;

	public void showNextAd()
	{
		showFullScreen();
	}

	public List<String> getDismissedIds() {
		// Returns the live list, not a copy. It is cleared when the next list loads.
		return dismissedIds;
	}

	public long getListStartTime()
	{
		return listStartTime;
	}

	public boolean isAdListEmpty()
	{
		return adList.isEmpty();
	}

	public WebView getWebView()
	{
		return webView;
	}

	// set the webview
	public void setWebView( WebView webView )
	{
		this.webView = webView;
	}

	/**
	 * If an AdColony ad is in progress, resets the ad system and sets the
	 * AdColony SDK's 'show' flag back to true through reflection.
	 */
	public void resetAdColony()
	{
		// see if we have a show in progress
		if (adColonyAd != null) {
			// reset the ad system
			adQueue = null;
			// Clearing the request and the list ends the waterfall, so later failure callbacks no
			// longer advance it.
			adList.clear();
			adColonyAd = null;

			// use reflection to set the static 'show' field to true
			try {

				// get the class
				Class<?> cls = Class.forName( "com.jirbo.adcolony.ADC" );

				// get the field and manipulate it
				Field field = cls.getDeclaredField( "show" );
				// Any reflection failure, such as a missing class or field, is caught and only
				// logged.
				field.setAccessible( true );
				field.setBoolean( null, true );
				field.setAccessible( false );

			}
			catch (Exception e) {
				AppLogger.getInstance().logError( new AppLogger.LogArea[]{ BASIC, FULLSCREEN },
						"Error executing AdColony sdk reset with reflection" );
			}
		}
	}

	private void showFullScreen()
	{
		//in case ads are suspended
		if (AdManager.getInstance().getAppConfig().isEnabled()) {
			// Nothing happens while the app config has ads disabled. Otherwise the limit check
			// receives this manager and the full screen type value.
			AdLimitManager.getInstance().checkScreenLimit(this, AdType.FULL_SCREEN.getValue());
		}
	}

	/**
	 * Show the first ad in the list
	 */
	public void showFirstAd()
	{
		// Throws IndexOutOfBoundsException on an empty list, so callers should check isAdListEmpty
		// first.
		showAd(adList.get(0));
	}

	public void showAd(AdNetwork adNetwork)
	{
		//in case ads are suspended
		if (AdManager.getInstance().getAppConfig().isEnabled()) {
			// Each network goes through the limit manager, with this manager as callback, instead
			// of loading directly. Nothing happens while ads are disabled.
			AdLimitManager.getInstance().checkAdNetworkLimit(this, adNetwork, AdType.FULL_SCREEN.getValue());
		}
	}

	private void loadMillennialAd(MillennialBaseAdNetwork adSpec)
	{
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set Milennial ad" );

		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		// In test mode the literal test slot replaces the network's full screen slot.
		String slot = AdPreferences.getInstance().isAdTestMode() ? "MILLENNIAL_TEST_APID" : adSpec.getSlotId("fullscreen");
		MMInterstitial ad = new MMInterstitial(context);
		ad.setApid(slot);
		String zip = account.getZip();
		MMRequest request = new MMRequest();
		// Gender and age are sent only when the account has them; -1 means unset. Gender 1 maps to
		// "male" and any other known value to "female".
		if( account.getGender() != -1 ){
			request.setGender(account.getGender() == 1 ? "male" : "female");
		}
		if (account.getAge() != -1) {
			request.setAge(String.valueOf(account.getAge()));
		}
		Location location = AdManager.getInstance().getLocation();
		// A device location takes precedence. The zip code is sent only when no location is known
		// and the zip is non-empty.
		if (location != null) {
			MMRequest.setUserLocation(location);
		} else {
			if(!TextUtils.isEmpty(zip)) {
				request.setZip(zip);
			}
		}
		request.setKeywords(KeywordManager.getInstance().getKeywordString());
		ad.setMMRequest(request);
		MMSDK.setBroadcastEvents(true);

		MillennialAdListener listener = new MillennialAdListener(adSpec);
		ad.setListener(listener);
		// An ad that is already cached skips the fetch and goes straight to requestCompleted,
		// which displays it if a waterfall is active.
		if (ad.isAdAvailable()) {
			listener.requestCompleted(ad);
		} else {
			ad.fetch();
		}
	}

	private void loadTapjoyAd(TapjoyAdapter adSpec) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set Tapjoy ad" );
		// This manager is registered as listener, so the request's results come back through one
		// of the interfaces it implements. The AiMatch, Rubicon, Nexage and OpenX loaders follow
		// the same pattern.
		TapjoyEventHandler tapjoyHandler = new TapjoyEventHandler(context, adSpec);
		tapjoyHandler.setListener(this);
		tapjoyHandler.sendRequest();
	}

	private void loadAdColonyAd(AdColonyAdNetwork adapter) {
		String zone;
		// Test mode uses the config's second key as the zone, and normal mode uses the third.
		if (AdPreferences.getInstance().isAdTestMode()) {
			zone = AdManager.getInstance().getAdColonyConfig().getSecondKey();
		} else {
			zone = AdManager.getInstance().getAdColonyConfig().getThirdKey();
		}
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set AdColony ad: " + zone );
		// show the ad
		adColonyAd = new AdColonyDialog(zone);
		// With no views available the load fails at once. Code 1 is posted through a fresh
		// listener, so handleMessage advances the waterfall.
		if (adColonyAd.getAvailableViews() == 0) {
			sendResult(new AdColonyListener(adapter), 1);
		} else {
			// flag that we're not READY anymore
			notifyAdState(false);
			// The ready state is withdrawn before the dialog opens. Results arrive through the
			// listener's onAdReady and onAdFailed.
			adColonyAd.withConfirmationDialog( true )
					.withResultsDialog(false)
					.withListener( new AdColonyListener( adapter ) )
					.show();
		}
	}

	private void loadAiMatchAd(AiMatchAdNetwork adapter) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set AiMatch ad" );
		PingerRequest request = new PingerRequest(context, adapter);
		request.setListener(this);
		request.loadAd();
	}

	private void loadRubiconAd(RubiconAdapter adapter) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set Rubicon ad" );
		SpotRequest request = new SpotRequest(context, adapter);
		request.setListener(this);
		request.loadAd();
	}

	private void loadNexageAd(NexageAdNetwork adapter) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set Nexage ad" );
		NexageRequest request = new NexageRequest(context, adapter);
		request.setListener(this);
		request.loadAd();
	}

	private void loadGoogleAd(GoogleAdExchangeAdNetwork adSpec) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set Google ad" );
		// sb only collects the request's values for one log line written after the load starts.
		StringBuilder sb = new StringBuilder();
		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		GoogleAdView adView = new GoogleAdView(context);
		adView.setAdUnitId(adSpec.getSlotId("fullscreen"));
		sb.append( "GoogleAdExchange adUnitId:" + adSpec.getSlotId("fullscreen"));
		GoogleAdRequest.GoogleAdRequestBuilder builder = new GoogleAdRequest.GoogleAdRequestBuilder();
		if (account.getAge() != -1) {
			// The birthday is derived from age. For age 30, 30 × 31449600000 = 943488000000 ms are
			// subtracted from the current time.
			builder.setBirthday(new Date(System.currentTimeMillis() - (account.getAge() * 31449600000L)));
			sb.append(" age:" + account.getAge());
		}
		if (account.getGender() != -1) {
			// Gender 1 is passed as 1, any other known value as 2, and an unset (-1) gender as 0.
			int gender = account.getGender() == 1 ? 1 : 2;
			builder.setGender(gender);
			sb.append(" gender:" + gender);
		} else {
			builder.setGender(0);
		}
		Location location = AdManager.getInstance().getLocation();
		if (location != null) {
			builder.setLocation(location);
			sb.append(" latitude:" + location.getLatitude() + " longitude:" + location.getLongitude());
		}
		// In test mode the account id is also passed as publisher id.
		if (AdPreferences.getInstance().isAdTestMode()) {
			builder.setPublisherId(AdManager.getInstance().getAppConfig().getAccountId());
		}
		sb.append(" keywords: " + KeywordManager.getInstance().getKeywordString());
		// Each keyword is added to the request on its own; the joined string is only logged.
		for (String key : KeywordManager.getInstance().getKeywords()) {
			builder.addKeyword(key);
		}

		// listen for this ad's events
		adView.setAdListener( new GoogleAdListener( adSpec, adView ) );
		// Start loading the ad.
		adView.loadAd(builder.build());
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, sb.toString() );
	}

	private void loadAdOpenXAd(OpenXAdNetwork adSpec) {
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Attempting to set AdOpenX ad" );
		OpenXRequest request = new OpenXRequest(context, adSpec);
		request.setListener(this);
		request.loadAd();
	}

	private void loadFlurryAd(FlurryAdNetwork adSpec)
	{
		// create the flurry view
		FlurryAdInterstitial interstitialAd = new FlurryAdInterstitial(context, adSpec.getSlotId( FULL_SCREEN.getValue() ));

		// associate with the ad
		interstitialAd.setListener(new FlurryAdListener(adSpec));
		// Test ads follow test mode. Age and gender are set only when not -1 (1 is male, anything
		// else female), and the location is narrowed to floats.
		FlurryAdTargeting targeting = new FlurryAdTargeting();
		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		targeting.setEnableTestAds(AdPreferences.getInstance().isAdTestMode());
		if (account.getAge() != -1) {
			targeting.setAge(account.getAge());
		}
		if( account.getGender() != -1 ){
			targeting.setGender(account.getGender() == 1 ? FlurryGender.MALE : FlurryGender.FEMALE);
		}
		Location location = AdManager.getInstance().getLocation();
		if (location != null) {
			targeting.setLocation((float) location.getLatitude(), (float) location.getLongitude());
		}
		interstitialAd.setTargeting(targeting);

		// fetch
		AppLogger.getInstance().logInfo( new AppLogger.LogArea[]{ BASIC, FULLSCREEN }, "Fetching flurry fullscreen, trackId: " + adSpec.getSlotId( FULL_SCREEN.getValue() ));
		// Results arrive through FlurryAdListener: onFetched displays the ad, and onDisplay and
		// onError post codes 0 and 1.
		interstitialAd.fetchAd();
	}

	/**
	 * Reset each time case 2079 handles a non-skipped ad, even for an unsupported type. Every
	 * latency is measured from it.
	 */
	private long adStartTime;
	/**
	 * Timing records for the current list. They are cleared when a new list loads and attached to
	 * impression reports when sampled.
	 */
	private List<AdContext> latencyRecords = new ArrayList<>();

	private void addLatency(AdNetwork adNetwork, long latencyGet, long latencyShow, int count)
	{
		// Times are stored in seconds in the record's price and cpm fields, so a latencyGet of
		// 2500 ms becomes a price of 2.5. count is 1 for a presentation and 0 for a failure or
		// reset.
		AppLogger.getInstance().logDebug( FULLSCREEN, "Adding latency to ad " + adNetwork.toString() + " latencyGet = " + latencyGet + " latencyShow = " + latencyShow );
		AdContext record = new AdContext( adNetwork );
		record.setPrice( latencyGet / 1000.0 );
		record.setCpm( latencyShow / 1000.0 );
		record.setCount( count );
		record.setTitle( FULL_SCREEN.getValue() );

		latencyRecords.add( record );
	}

	public void recordShowLatency(long showLatency, int count)
	{
		// showLatency is a timestamp, not a duration. With adStartTime 1000, showLatency 4000 and
		// now 6500, the record gets 3000 ms to get and 2500 ms to show. It acts only while
		// currentAd is set, which onAdPresented leaves so only for VAST ads, and clearing it stops
		// a second call from adding another record.
		if (currentAd != null) {
			long latencyGet = showLatency - adStartTime;
			long latencyShow = System.currentTimeMillis() - showLatency;
			addLatency( currentAd, latencyGet, latencyShow, count );
			currentAd = null;
		}
	}

	public List<AdContext> getLatencyRecords()
	{
		return latencyRecords;
	}

	/**
	 * Handle messages including the get full screen ad updates
	 */
	@Override
	public void handleMessage2( Request2 sender, Message msg )
	{
		// duplicate the message and hand off to our handler for standard
		// processing
		Message dupMsg = Message.obtain( msg );
		// Message.obtain(msg) copies the message, so the sender keeps its own. The copy then runs
		// through handleMessage like the local result codes.
		handler.sendMessage( dupMsg );
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		// check if we have an error
		boolean processed = true;
		// Error messages are always returned as unprocessed. Only error 2005, a failed ad list,
		// resets the waterfall.
		if (MessageLabels.isError( msg )) {
			switch (msg.what) {
				// ad list error
				case 2005:
					AppLogger.getInstance().logMessage( FULLSCREEN, msg );
					resetWithState(FullScreenResult.GET_AD_ERROR);
					break;
			}
			processed = false;
			return processed;
		}

		// we don't have an error; see if it's one of the local messages
		switch (msg.what) {

			// ad presented
			case 0:
				AdHolder presentedAd = (AdHolder) msg.obj;
				// A presentation code that arrives after the waterfall has ended is ignored,
				// except for AdColony networks, which are handled even with no active request.
				if (!getInstance().hasActiveQueue() && !(presentedAd.getAd() instanceof AdColonyAdNetwork)) {
					break;
				}
				onAdPresented(presentedAd, "presented");
				break;

			// ad failed to load
			case 1:
				// Records the failure's timing and moves on to the next network.
				onAdLoadFailed((AdHolder)msg.obj, "load failed");
				break;

			// ad no longer is on the screen
			case 2:
				resetWithState(FullScreenResult.DISMISSED);
				break;

			case 2044:
				break;

			// begin ad showing
			case 2079:

				// obj is a pair of (skip, network). A skipped ad is dropped without being added to
				// dismissedIds, and the next entry is tried.
				@SuppressWarnings("unchecked")
				Pair<Boolean, AdNetwork> fullScreenAdPair = (Pair<Boolean, AdNetwork>) msg.obj;
				AdNetwork adDetails = fullScreenAdPair.second;
				boolean skip = fullScreenAdPair.first;

				// check if we're skipping this ad
				if (skip) {
					removeCurrentAd(true);
					break;
				}

				// testing support
				if (AdPreferences.getInstance().isAdTestMode()) {
					AppLogger.getInstance().logDebug( FULLSCREEN, "We're in TESTING ADS mode...Serving testing ads" );
				}

				// decode the message
				boolean started = false;
				// Each supported network type starts its own load. The outcome comes back later as
				// code 0 or 1 through that network's listener.
				if (adDetails instanceof MillennialBaseAdNetwork) {
					started = true;
					loadMillennialAd( (MillennialBaseAdNetwork) adDetails );
				}
				else if (adDetails instanceof TapjoyAdapter) {
					started = true;
					loadTapjoyAd( (TapjoyAdapter)adDetails );
				}
				else if (adDetails instanceof AdColonyAdNetwork) {
					started = true;
					loadAdColonyAd( (AdColonyAdNetwork)adDetails );
				}
				else if (adDetails instanceof AiMatchAdNetwork) {
					started = true;
					loadAiMatchAd( (AiMatchAdNetwork)adDetails );
				}
				else if (adDetails instanceof GoogleAdExchangeAdNetwork) {
					started = true;
					loadGoogleAd( (GoogleAdExchangeAdNetwork)adDetails );
				}
				else if (adDetails instanceof RubiconAdapter) {
					started = true;
					loadRubiconAd( (RubiconAdapter) adDetails );
				}
				else if (adDetails instanceof OpenXAdNetwork) {
					started = true;
					loadAdOpenXAd((OpenXAdNetwork)adDetails);
				}
				else if (adDetails instanceof NexageAdNetwork) {
					started = true;
					loadNexageAd((NexageAdNetwork)adDetails);
				}
				else if (adDetails instanceof FlurryAdNetwork) {
					started = true;
					loadFlurryAd((FlurryAdNetwork)adDetails);
				}

				// something else
				else {
					AppLogger.getInstance().logDebug( FULLSCREEN, adDetails.getClass() + " ad not supported for full screen!" );
				}
				// if we started an ad, save the start time
				currentAd = started ? adDetails : null;
				adStartTime = System.currentTimeMillis();
				break;

			// update the list of ads to show without switching into fullscreen
			// ad view
			case 2080:
				// obj is a Boolean that tells whether the call came from a timer.
				boolean fromTimer = (Boolean) msg.obj;

				// only when no waterfall is running
				if (adQueue == null) {

					// calls flagged as coming from the timer stop here
					if (fromTimer) return true;

					// A new list is requested only while no waterfall runs and ads are enabled.
					// Timer calls return true without that check.
					if (AdManager.getInstance().getAppConfig().isEnabled()) {
						AdLimitManager.getInstance().createAdNetworkLimit(this, AdType.FULL_SCREEN.getValue());
					}
				}
				break;

			// build the ad list
			case 2081:
				// Starting a list resets its clock and the VAST flag and creates the request
				// object. That object alone makes hasActiveQueue true before any ad loads.
				listStartTime = System.currentTimeMillis();
				vastCached = false;
				adQueue = new AdWaterfallRequest( "fullscreen" );

				// A cached server response is used when it parses to a non-empty list. A null
				// response, an empty list or a JSONException falls through to a fresh network
				// request.
				JSONArray ads = GetAdResponseCache.getInstance().getResponse(FULL_SCREEN);
				if (ads != null) {
					try {
						List<AdNetwork> adList = AdWaterfallRequest.parseAds(ads, FULL_SCREEN, FULL_SCREEN.getValue());
						if (!adList.isEmpty()) {
							onAdListLoaded(new AdWaterfallRequest.AdListResult(adList));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@SuppressWarnings("unchecked")
				Set<Class<? extends AdNetwork>> newPending = (Set<Class<? extends AdNetwork>>) msg.obj;

				// create a new full screen ad request
				adQueue.setContext( FULL_SCREEN.getValue() );
				adQueue.setAdNetworks( new AdNetworkFilter().getFilteredNetworks(WaterfallType.FULL_SCREEN), new HashSet<String>() );
				adQueue.setUseMulti( true );
				adQueue.setIdfa( AdPreferences.getInstance().getGoogleAdvertisingId() );
				adQueue.setAdType( FULL_SCREEN );
				// The request is handed this manager for its reply; case 2005 below handles an ad
				// list result.
				adQueue.submitTo( this );
				break;

				// ad list loaded
			case 2005:
				onAdListLoaded((AdWaterfallRequest.AdListResult)msg.obj);
				break;

			// all other messages will have been handled by the default handler
			default:
				processed = false;
		}

		// return
		return processed;
	}

	private void onAdListLoaded(AdWaterfallRequest.AdListResult result) {
		// A null result ends the waterfall as LIST_EMPTY. Otherwise the ready state is broadcast
		// and all per-list state is replaced: timing records, current ad, list contents and failed
		// names. adQueue keeps the value set in case 2081.
		if (result == null) {
			resetWithState(FullScreenResult.LIST_EMPTY);
		} else {
			notifyAdState(true);
			latencyRecords.clear();
			currentAd = null;
			this.adList.clear();
			adList.addAll(result.getAds());
			dismissedIds.clear();
		}
	}

	// ###### AdEventListener implementation
	@Override
	public void logAdLoaded(AdHolder ad, String details) {
		AdNetwork spec = ad.getAd();
		AppLogger.getInstance().logDebug(FULLSCREEN, "FSA " + spec.getNetworkName() + "-> " + details);
	}

	@Override
	public void onAdLoadFailed(AdHolder ad, String details) {
		AdNetwork spec = ad.getAd();
		AppLogger.getInstance().logDebug(FULLSCREEN, "FSA " + spec.getNetworkName() + "-> " + details);
		// A failed load is recorded with its elapsed time, zero show time and a count of 0.
		addLatency(ad.getAd(), System.currentTimeMillis() - adStartTime, 0L, 0);
		// A VAST failure marks the cache for refilling when the waterfall ends.
		if (spec.isVast()) {
			vastCached = true;
		}
		currentAd = null;
		advance();
	}

	@Override
	public void onAdPresented(AdHolder ad, String details)
	{
		// Presentation ends the waterfall. Later failures no longer advance it, and later Google
		// or Millennial loads are not shown.
		adQueue = null;
		// flag that we're not READY anymore
		notifyAdState( false );
		adList.clear();

		AdNetwork spec = ad.getAd();
		AppLogger.getInstance().logDebug( FULLSCREEN, "FSA " + spec.getNetworkName() + "-> " + details);
		// Every presentation is added to the ad history under the full screen type, with its
		// network name and time.
		AdHistoryManager.getInstance().add(new CachedAd(FULL_SCREEN.getValue(), spec.getNetworkName(), System.currentTimeMillis()));

		// VAST ads keep currentAd so recordShowLatency can add their show time later. Other ads
		// record a count-1 timing and send their impression report now.
		if (!spec.isVast()) {
			addLatency( ad.getAd(), System.currentTimeMillis() - adStartTime, 0L, 1 );
			logLatencySample( spec);
			currentAd = null;
		}
		if (vastCached) {
			VastCache.ensureCached(WaterfallType.FULL_SCREEN_VAST_CACHE);
		}

	}

	public void logAdCaching(AdHolder ad, String details) {
		AdNetwork spec = ad.getAd();
		AppLogger.getInstance().logDebug(FULLSCREEN, "FSA " + spec.getNetworkName() + "-> " + details);
	}

	private void removeCurrentAd(boolean force)
	{
		// Does nothing once the waterfall has ended.
		if (adQueue == null) return;
		// Only failures (force false) add the head's network name to dismissedIds; skips do not.
		if (!force) {
			dismissedIds.add(adList.get(0).getNetworkName());
		}
		adList.remove(0);

		// show the next ad
		if (adList.size() > 0) {
			// The next entry goes through the limit check in showAd rather than loading directly.
			// An exhausted list ends as UNFILLED.
			showAd( adList.get( 0 ) );
		}
		else {
			resetWithState(FullScreenResult.UNFILLED);
		}
	}

	/**
	 * Show the next ad in the list
	 */
	private void advance() {
		removeCurrentAd(false);
	}

	private void resetWithState(FullScreenResult state) {
		// An ad still loading when the waterfall ends records a count-0 timing first.
		if (currentAd != null) {
			addLatency( currentAd, System.currentTimeMillis() - adStartTime, 0L, 0 );
		}
		adQueue = null;
		currentAd = null;
		adList.clear();
		notifyAdState( false );
		// Passing null reports a failed waterfall, with an empty network name and placement.
		logLatencySample(null);

		AppLogger.getInstance().logError( FULLSCREEN, "FSA " + state);
		if (vastCached) {
			VastCache.ensureCached(WaterfallType.FULL_SCREEN_VAST_CACHE);
		}
	}

	/**
	 * Video reward callback
	 */
	@Override
	public void onReward( Reward reward ) {
		AppLogger.getInstance().logDebug( VIDEOREWARD, "V4VC succes = " + reward.isGranted() + " name = " + reward.getCurrency() + " ammount = " + reward.getAmount() );
	}

	private void notifyAdState(boolean state)
	{
		// Broadcasts message 2025 with the ready flag. It is true when a list loads, and false
		// when an ad presents, an AdColony dialog opens or the waterfall resets.
		Message msg = Message.obtain();
		msg.what = 2025;
		msg.obj = state;
		RequestService.getInstance().dispatch( msg );
	}

	private void logLatencySample(AdNetwork adSpec)
	{
		// Latency records are attached only for a sampled fraction of reports. With a server score
		// of 0.25, rand 0.1 attaches them and rand 0.6 sends null.
		float rand = AdManager.getInstance().getRandom().nextFloat();
		AppLogger.getInstance().logVerbose( FULLSCREEN, "Stored latency sampling rate: " + AdManager.getInstance().getServerScore() + ". Generated float: " + rand);
		boolean send = rand < AdManager.getInstance().getServerScore();
		Pair<Location, LocationTracker.DataSource> locationPair = AdManager.getInstance().getBestBestLocationPair();
		ImpressionRequest request = new ImpressionRequest(adSpec == null ? "": adSpec.getNetworkName(), FULL_SCREEN, adSpec == null ? "" : adSpec.getPlacement(), send ? latencyRecords : null);
		request.setLocation(locationPair.first, locationPair.second);
		// The failed names and the waterfall outcome go with every report. The failure count is 1
		// for a failed waterfall and 0 for a presented ad.
		request.setUnfilled(dismissedIds);
		request.setWfFailed(adSpec == null);
		request.setWfFailedNum(adSpec == null ? 1 : 0);

		// time since the ad list was built
		long latency = listStartTime > 0 ? System.currentTimeMillis() - listStartTime : 0;
		// Uses a latency of 0 when no list has been built yet.
		request.setWfLatency(latency);
		request.setWfDisplayTime(AdManager.getInstance().getServerDelay());
		request.start();
	}

	private void sendResult(AdHolder ad, int result)
	{
		// obj carries the listener, which handleMessage casts to AdHolder for codes 0 and 1. Code
		// 2 only resets.
		Message msg = new Message();
		msg.obj = ad;
		msg.what = result;
		handler.sendMessage(msg);
	}
}
