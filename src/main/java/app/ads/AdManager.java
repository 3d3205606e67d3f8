/*
 * Keeps one process-wide ad manager that connects to an ad server, stores the server's response,
 * and maintains cached default banner and rect house ads. initInstance builds the singleton and
 * re-applies any saved response. requestAd starts an AdServerRequest and, when no hide-ads setting
 * is stored, a HideAdsRequest; their replies and other registered messages arrive in
 * handleMessage2. Once both replies are in, applyServerResponse sets status 1, resumes waterfalls,
 * sends saved impressions, configures Flurry and may request default ads. Timer tasks reschedule
 * server connects and retry default ads up to three times, and stateLock guards the in-flight
 * requests and the stored response.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import app.ads.AdWaterfallRequest.AdListResult;
import app.ads.AppLogger.LogArea;
import app.ads.LocationTracker.DataSource;

import com.flurry.android.FlurryAgent;
import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyVideoNotifier;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Requests built with submitTo(this) and the listeners added in registerMessageHandlers report
 * back through handleMessage2.
 */
public class AdManager implements MessageHandler {
    /**
     * Assigned once by initInstance; getInstance hands it out afterwards.
     */
    private static AdManager instance;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; a cached default ad is valid while its timestamp
     * lies within one hour of now.
     */
    private final long AD_CACHE_VALIDITY_MS = 60 * 60 * 1000L;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of free external storage, below which videoStart turns
     * off the Tapjoy video cache.
     */
    private final long VIDEO_CACHE_MIN_FREE_BYTES = 10485760L; //10MB

    private AppType adMode;
    private ValueResolver dataCollector;
    private NetworkProvider deviceInfo;
    private IdProvider flurryConfig;
    private ProfileKeys adColonyConfig;
    private AltProfileKeys tapjoyConfig;
    private NameProvider inneractiveConfig;
    private ProviderSpec networkConfig;
    /**
     * Set from saved preferences in restoreSavedState or from a 2004 reply; getters such as
     * getRequestId and getImpressionUrl dereference it without a null check, so they assume a
     * response has already been stored.
     */
    private AdConfig2 serverResponse;
    /**
     * Written by TapjoyConnectListener callbacks and cleared by reset; initTapjoy does nothing
     * while it is true.
     */
    private boolean tapjoyConnected;
    private AdConfig appConfig;
    /**
     * Handler on the thread that ran the constructor; DeferredSaveTask is posted here so it runs
     * after applyServerResponse returns.
     */
    private Handler mainHandler;
    private AdStats adStats;
    // 0 - not connected to the ad server yet, 1 - connect params applied
    private int status;
    /**
     * The three flags make AdColony and Inneractive setup run once; reset clears only
     * adColonyCustomIdSet.
     */
    private boolean adColonyCustomIdSet;
    private boolean adColonyInitialized;
    private boolean inneractiveInitialized;

    private RewardRequest locationProvider;
    /**
     * Only the most recently scheduled connect is kept, so scheduleServerConnect can cancel it
     * before scheduling another.
     */
    private ServerConnectTask serverConnectTask;
    /**
     * Holds a connect that came due while the app config was deferred, until applyPendingConnect
     * replays it.
     */
    private AdServerParams pendingConnectParams;

    /**
     * While non-null, a 2004 reply is stored but not applied; the 2011 branch clears it and may
     * apply the response itself.
     */
    private HideAdsRequest pendingRequest;
    /**
     * Non-null while an AdServerRequest is outstanding; requestAd refuses to start another while
     * it is active.
     */
    private AdServerRequest pendingAdRequest;
    /**
     * Guards pendingRequest, pendingAdRequest and serverResponse when requests are started and
     * when 2004 and 2011 replies are handled.
     */
    private final Object stateLock = new Object();

    private AdNetworkFilter requestCounter;
    /**
     * A house ad from a 2005 reply whose image is still loading; message 2057 moves it into the
     * default slot.
     */
    private HouseAdNetwork pendingBannerAd;
    private HouseAdNetwork pendingRectAd;
    /**
     * Default house ads served by getDefaultAd, read from the database at startup, replaced by
     * promotePending methods and nulled by clearDefaultAds.
     */
    private HouseAdNetwork defaultBannerAd;
    private HouseAdNetwork defaultRectAd;

    /**
     * Runs DefaultAdRetryTask; requestDefaultAds cancels it and makes a new one, because a
     * cancelled Timer accepts no more tasks.
     */
    private Timer retryTimer;
    private Random random;

    /**
     * Three comma-separated values: user id, environment and app id, so user "123", environment
     * "dev" and app "7" give "123,dev,7".
     */
    private final String AD_USER_ID_FORMAT = "%s,%s,%s";
    /**
     * The labels in these specs match the labels set on promoted ads, so loadAds finds the stored
     * default records.
     */
    private AdSpec defaultBannerSpec;
    private AdSpec defaultRectSpec;
    /**
     * Attempts made in the current cycle, from 0 to 3; the call that finds 3 ends the cycle and
     * resets the count to 0.
     */
    private int bannerRetryCount, lrecRetryCount;

    private AdManager(AppType type, AdConfig config) {
        adMode = type;
        appConfig = config;
        //create handler on the current thread
        mainHandler = new Handler();
        //init message labels
        MessageLabels.init();
        //init preferences
        AdPreferences.getInstance().init(config.getContext());
        defaultBannerSpec = new AdSpec("default_banner");
        defaultRectSpec = new AdSpec("default_rect");
        random = new Random();
        //init local fields
        dataCollector = AdIdLookupFactory.create(type);
        deviceInfo = AdNetworkFactory.createNetworkSet(type);
        flurryConfig = IdProviderFactory.createIdProvider(type);
        // Tapjoy, AdColony, Inneractive and network configs exist only in flagship modes; in other
        // modes these fields stay null.
        if(isFlagship()) {
            tapjoyConfig = TapjoyConfigFactory.createConfig(type);
            adColonyConfig = ProviderFactory.createProvider(type);
            inneractiveConfig = NameProviderFactory.createNameProvider(type);
            networkConfig = DefaultProviderFactory.createDefault(type);
        }
        requestCounter = new AdNetworkFilter();
        retryTimer = new Timer();
        // Registering in the constructor means the listeners are in place before restoreSavedState
        // can trigger any request.
        registerMessageHandlers();
    }

    /**
     * The database must be initialised before loadDefaultAdsFromDb reads it; a saved response is
     * re-applied with refresh false, otherwise status stays 0 so requestAd will connect.
     */
    private void restoreSavedState() {
        AdDatabaseHelper.init(getAppConfig().getContext(), 1);
        loadDefaultAdsFromDb();
        AdPreferences.getInstance().setUserAgent(AdUtils.buildUserAgent(appConfig.getContext()));
        AdConfig2 params = AdPreferences.getInstance().getConnectParams();
        if (params != null) {
            serverResponse = params;
            applyServerResponse(serverResponse, false);
        } else {
            status = 0;
        }
    }

    public static void initInstance(AppType adMode, AdConfig adConfig, Level level) {
        // The logger is initialised before the constructor because the constructor,
        // restoreSavedState and applyServerResponse all log.
        Preconditions.check(BuildFlags.DEBUG && instance == null, "instance has to be null");
        Preconditions.check(BuildFlags.DEBUG && adMode != null && adConfig != null, "parameter is null!");
        AppLogger.init(adConfig.getContext(), level);
        KeywordManager.init(adConfig.getContext());
        NativeAdHelper.removeNetworkAds(adConfig.getContext(), AdNetworkType.Flurry);
        instance = new AdManager(adMode, adConfig);
        //check for saved state
        instance.restoreSavedState();
        // Status is 1 here only when restoreSavedState found and applied a saved response.
        if (instance.getStatus() == 1) {
            AppLogger.getInstance().logInfo(LogArea.BASIC, "Found saved adServerConnectParams");
        }
        if (instance.isFlagship()) {
            AppLogger.getInstance().logInfo(LogArea.BASIC, "Flurry app id: " + instance.getFlurryAppId());
        }
        AppLogger.getInstance().logInfo(LogArea.BASIC, "AdManager initialized!");
    }

    public static AdManager getInstance() {
        Preconditions.check(BuildFlags.DEBUG && instance != null, "instance is null, call initInstance");
        return instance;
    }

    /**
     * Five message codes are routed to handleMessage2; replies to requests submitted by this class
     * reach it through submitTo(this) instead.
     */
    private void registerMessageHandlers() {
        RequestService.getInstance().addListener(2068, this);
        RequestService.getInstance().addListener(2066, this);
        RequestService.getInstance().addListener(2067, this);
        RequestService.getInstance().addListener(2069, this);
        RequestService.getInstance().addListener(2083, this);
    }

    public AppType getAdMode() {
        return adMode;
    }

    public AdConfig getAppConfig() {
        return appConfig;
    }

    public ProfileKeys getAdColonyConfig() {
        return adColonyConfig;
    }

    public AltProfileKeys getTapjoyConfig() {
        return tapjoyConfig;
    }

    public List<FetchConfig> getServerAds() {
        // The other getters that read serverResponse need a response first; without one there
        // are no limits, which the limit checks take as null.
        return serverResponse == null ? null : serverResponse.getLimits();
    }

    public int getStatus() {
        return status;
    }

    public boolean isFlagship() {
        // Flagship means SYMMETRY or any of the four PPA-family modes; only flagship modes get SDK
        // configs and lrec default ads.
        return adMode == AppType.SYMMETRY || isPpaFamily();
    }

    public boolean isPpaFamily() {
        return adMode == AppType.PPA || adMode == AppType.TFVA ||
                adMode == AppType.TFA || adMode == AppType.SIDELINE;
    }

    public boolean isAdServerEnabled() {
        // Non-flagship modes are always enabled; flagship modes follow the app config's enabled
        // flag.
        return isFlagship() ? getAppConfig().isEnabled() : true;
    }

    private boolean hasFlagshipAds() {
        return isFlagship();
    }

    /**
     * Only flagship modes reset; status returns to 0, so the next requestAd(false) connects again,
     * and loaders, queued requests, database rows, default ads and preferences are all dropped.
     */
    public void reset() {
        if (isFlagship()) {
            setStatus(0);
            adColonyCustomIdSet = false;
            tapjoyConnected = false;
            for (WaterfallType type : WaterfallType.values()) {
                AdLoader.cancel(type);
            }
            DbOps.clearAll(appConfig.getContext());
            RequestService.getInstance().cancelAll();
            clearDefaultAds();
            AdPreferences.getInstance().clear();
        }
    }

    /**
     * Dispatches 2062, empties the memory and database caches, then asks any current banner and
     * rect views to poll again.
     */
    private void clearDefaultAds() {

        RequestService.getInstance().dispatch(2062);

        // Clear memory cache
        defaultBannerAd = null;
        defaultRectAd = null;

        // Delete default ad records from db
        DefaultAdManager.getInstance().clear();

        // Force current ad view

        if (BannerAdView.sendInitMessage() != null) {
            BannerAdView.sendInitMessage().pollFlurryAd();
        }
        if (RectAdView.sendInitMessage() != null) {
            RectAdView.sendInitMessage().pollFlurryAd();
        }

    }

    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads from serverResponse, which must already be set.
     */
    public String getRequestId() {
        return serverResponse.getUrl();
    }

    public String getSessionId() {
        return serverResponse.getBsmUrl();
    }

    /**
     * A connect that was deferred is rescheduled with its own flag and delay and then run at once;
     * finally clears the params even if a call throws. With nothing pending, requestAd(false)
     * connects only while status is 0.
     */
    public boolean applyPendingConnect() {
        if (pendingConnectParams != null) {
            try {
                scheduleServerConnect(pendingConnectParams.isEnabled(), pendingConnectParams.getDelay());
                return requestAd(pendingConnectParams.isEnabled());
            }
            finally {
                pendingConnectParams = null;
            }
        }
        return requestAd(false);
    }

    /**
     * Calls AdServer to request new ads configuration(limits)
     *
     * @return true if requesting, otherwise false
     */
    public boolean requestAd(boolean bypassScheduler) {
        // Returns false while disabled or while an AdServerRequest is active; with status 1 and no
        // bypass it also returns false. Example: status 1 and bypassScheduler true starts a new
        // request and returns true.
        if (!isAdServerEnabled()) return false;
        if ((pendingAdRequest == null || !pendingAdRequest.isActive())) {
            if (getStatus() != 0 && !bypassScheduler) return false;
            startAdRequest();
            // With no stored hide-ads setting a HideAdsRequest goes out too, so the 2004 reply is
            // held until the 2011 reply arrives.
            if (!AdPreferences.getInstance().hasHideAdsSetting()) {
                connectAdServer(true);
            }
            return true;
        }
        return false;
    }

    private void startAdRequest() {
        synchronized (stateLock) {
            pendingAdRequest = new AdServerRequest();
            pendingAdRequest.submitTo(this);
        }
    }

    /**
     * With checkBits true any pending HideAdsRequest is cancelled and replaced, so one is in
     * flight; with false and one pending, nothing happens.
     */
    private void connectAdServer(boolean checkBits) {
        synchronized (stateLock) {
            if (pendingRequest == null || checkBits) {
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }
                pendingRequest = new HideAdsRequest(checkBits);
                pendingRequest.submitTo(this);
            }
        }
    }

    public String getAppVersion() {
        // Stays "unknown" when the package manager cannot find this package.
        String versionName = "unknown";
        try {
            versionName = getAppConfig().getContext()
                    .getPackageManager().getPackageInfo(getAppConfig().getContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException nnf) {
            // No Op
        }
        return versionName;
    }

    @Override
    public void handleMessage2(Request2 request, Message message) {
        // Error and success replies share message codes, so the error flag is checked before
        // switching on what.
        if (MessageLabels.isError(message)) {
            switch (message.what) {
                case 2004: {
                    /** retry connect after 30 second*/
                    scheduleServerConnect(true, 30 * 1000);
                    break;
                }
                case 2005: {
                    /** logging error */
                    AppLogger.getInstance().logMessage(LogArea.BASIC, message);
                    /** schedule default ad retry */
                    scheduleRetry(request);
                    break;
                }
            }
        }
        else {
            switch (message.what) {
                case 2004: {
                    synchronized (stateLock) {
                        serverResponse = (AdConfig2) message.obj;
                        //save response
                        AdPreferences.getInstance().setConnectParams(serverResponse);
                        ensureNativeAdConfigured();
                        // Clearing it lets the next requestAd start a fresh AdServerRequest.
                        pendingAdRequest = null;
                        // If a HideAdsRequest is still out, applying waits for the 2011 branch;
                        // otherwise the response is applied now and the next connect is scheduled
                        // after the stored connect interval.
                        if (pendingRequest == null) {
                            applyServerResponse(serverResponse, true);
                            scheduleServerConnect(true, AdPreferences.getInstance().getAdServerConnectTime());
                        }
                    }
                    break;
                }
                case 2011: {
                    synchronized (stateLock) {
                        // Getting the new value determined by server and saving it locally right away
                        boolean adsEnabled = (Boolean) message.obj;
                        // pendingRequest must still be set here, since this 2011 reply answers it.
                        boolean connectedFrom2011 = pendingRequest.getHideAds();
                        // The old flag is read before the new one is saved so the two can be
                        // compared below.
                        boolean isCached = isConnectionCached();

                        AdPreferences.getInstance().setHideAds(adsEnabled);
                        pendingRequest = null;
                        // When this is true, the response is applied only if the AdServerRequest
                        // already finished; otherwise the 2004 branch applies it, because
                        // pendingRequest is now null. Either way the default-ad toggle is skipped.
                        if(connectedFrom2011) {
                            if(pendingAdRequest == null) {
                                applyServerResponse(serverResponse, true);
                                scheduleServerConnect(true, AdPreferences.getInstance().getAdServerConnectTime());
                            }
                            break;
                        }

                        // Acts only on a change: old true and new false requests default ads; old
                        // false and new true clears them; equal values do nothing.
                        if (isCached != adsEnabled) {
                            if (!adsEnabled) {
                                requestDefaultAds();
                            }
                            else {
                                clearDefaultAds();
                            }
                        }
                    }
                    break;
                }
                case 2057: {
                    // Banner and rect slots are checked separately, so one 2057 message can
                    // promote both.
                    if (pendingBannerAd != null && pendingBannerAd.getCallback().getListener() != null) {
                        promotePendingBanner();
                    }
                    if (pendingRectAd != null && pendingRectAd.getCallback().getListener() != null) {
                        promotePendingRect();
                    }
                    break;
                }
                case 2005: {
                    if (message.obj != null) {
                        // Only the first ad in the result is looked at; creative id "lrec" fills
                        // the rect slot and any other id fills the banner slot.
                        AdNetwork ad = (AdNetwork) ((AdListResult) message.obj).getAds().get(0);
                        if (ad instanceof HouseAdNetwork) {
                            HouseAdNetwork pingerAd = (HouseAdNetwork) ad;
                            if (pingerAd.getCreativeId().equals("lrec")) {
                                pendingRectAd = pingerAd;
                            }
                            else {
                                pendingBannerAd = pingerAd;
                            }
                            // The ad's image is fetched with this manager as its listener.
                            // Message 2057 promotes a pending ad only while that listener is set.
                            pingerAd.getCallback().load(this);
                        }
                    }
                    else {
                        /** request failed */
                        scheduleRetry(request);
                    }
                    break;
                }
                case 2066: {
                    // The toast is posted to the UI thread before the download starts; the target
                    // path is the public Pictures directory followed directly by
                    // AdUtils.getFileName(imageUrl).
                    getAppConfig().getActivity().runOnUiThread(new ImageSavedToastTask(this));
                    String imageUrl = (String) message.obj;
                    ResourceRequest imageRequest =
                            new ResourceRequest(imageUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + AdUtils.getFileName(imageUrl));
                    imageRequest.start();
                    break;
                }
                case 2067: {
                    CalendarEvent event = (CalendarEvent) message.obj;
                    getAppConfig().getActivity().startActivity(AdUtils.buildCalendarIntent(getAppConfig().getActivity(), event));
                    break;
                }
                case 2068: {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse((String) message.obj), "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    AdManager.getInstance().getAppConfig().getActivity().startActivity(intent);
                    break;
                }
                case 2069: {
                    MediaScannerConnection.scanFile(getAppConfig().getContext(),
                            new String[]{((ResourceRequest)request).getFilePath()}, null, null);
                    break;
                }
                case 2083: {
                    // getLocation reads serverResponse unless a test location is set, so the
                    // location is pushed only after a response has been applied.
                    if (getStatus() == 1) {
                        setFlurryLocation();
                    }
                    break;
                }
            }
        }
    }

    private void applyServerResponse(AdConfig2 response, boolean refresh) {
        // Country codes are stored first, from the targeting string, or the fixed defaults when it
        // is empty.
        parseCountryParams(response.getTarget());
        //setting status as OK
        setStatus(1);
        //resume interrupted waterfalls
        for (WaterfallType type : WaterfallType.values()) {
            // Only waterfalls marked interrupted and not already loading are restarted, so no
            // waterfall gets two loads at once.
            if (AdPreferences.getInstance().isWaterfallInterrupted(type) && !AdLoader.isLoading(type)) {
                AdLoader.load(type);
            }
        }
        //send saved impressions
        for (AdView.AdType adType : AdView.AdType.values()) {
            // Each ad type's saved VAST impression URL is sent once and then cleared, so an
            // impression is not reported twice.
            String vastImpressionUrl = AdPreferences.getInstance().getVastImpressionUrl(adType);
            if (!TextUtils.isEmpty(vastImpressionUrl)) {
                new ImpressionRequest(vastImpressionUrl).start();
                AdPreferences.getInstance().clearVastImpressionUrl(adType);
            }
        }
        if (isFlagship()) {
            // Posted instead of run inline, so it runs after this method on the handler's thread;
            // refresh is false for a restored response and true for a live one.
            mainHandler.post(new DeferredSaveTask(this, refresh));
        }
        configureFlurry();
        AdLimitManager.getInstance().clearExpiredRecords();
        // Default ads are requested only while the stored hide-ads flag is false.
        if (!isConnectionCached()) {
            requestDefaultAds();
        }
    }

    private void parseCountryParams(String targetingParams) {
        // Each "&"-separated pair whose text contains a known key keeps what follows that key and
        // "=". Example: "countryId=1&countryCodeISO2=US" stores "1" and "US".
        if (!TextUtils.isEmpty(targetingParams)) {
            String[] params = targetingParams.split("&");
            for (String param : params) {
                if (param.contains("countryId")) {
                    AdPreferences.getInstance().setCountryCodeIso(param.substring("countryId=".length(), param.length()));
                }
                if (param.contains("countryCodeISO2")) {
                    AdPreferences.getInstance().setCountryCodeIso2(param.substring("countryCodeISO2=".length(), param.length()));
                }
                if (param.contains("countryCodeISO3")) {
                    AdPreferences.getInstance().setCountryCodeIso3(param.substring("countryCodeISO3=".length(), param.length()));
                }
            }
        }
        else {
            // With no targeting string the codes fall back to "1", "US" and "USA".
            AdPreferences.getInstance().setCountryCodeIso("1");
            AdPreferences.getInstance().setCountryCodeIso2("US");
            AdPreferences.getInstance().setCountryCodeIso3("USA");
        }
    }

    public boolean isConnectionCached() {
        // Returns the stored hide-ads flag; default ads are wanted when it is false.
        return AdPreferences.getInstance().isHideAds();
    }

    public boolean hasValidAds() {
        // Outside flagship modes no rect ad is requested, so only the banner has to be valid.
        return isBannerAdValid() && (isRectAdValid() || !hasFlagshipAds());
    }

    public boolean isBannerAdValid() {
        // Math.abs also accepts timestamps slightly in the future. Example: saved 30 minutes ago
        // gives 1,800,000 < 3,600,000, valid; saved 61 minutes ago gives 3,660,000, invalid.
        return defaultBannerAd != null &&
                Math.abs(defaultBannerAd.getTimestamp() - System.currentTimeMillis()) < AD_CACHE_VALIDITY_MS;
    }

    public boolean isRectAdValid() {
        return defaultRectAd != null &&
                Math.abs(defaultRectAd.getTimestamp() - System.currentTimeMillis()) < AD_CACHE_VALIDITY_MS;
    }

    private void promotePendingBanner() {
        /**
         * db cache management
         * replace the cached default ad with the newest one
         */
        defaultBannerAd = pendingBannerAd;
        // The label must match defaultBannerSpec so loadDefaultAdsFromDb finds this ad on the next
        // launch.
        defaultBannerAd.setLabel("default_banner");

        List<HouseAdNetwork> bannerAds = DefaultAdManager.getInstance().loadAds(defaultBannerSpec);
        // The first stored banner record is deleted from the table, saveAds gets the loaded list
        // with false, then the new ad is added.
        if(bannerAds.size() > 0) {
            DefaultAdManager.getInstance().getTable().delete(bannerAds.get(0));
        }
        DefaultAdManager.getInstance().saveAds(bannerAds, false);
        DefaultAdManager.getInstance().add(defaultBannerAd);
    }

    private void promotePendingRect() {
        /**
         * db cache management
         * replace the cached default ad with the newest one
         */
        defaultRectAd = pendingRectAd;
        // The label must match defaultRectSpec so the ad is found on the next launch.
        defaultRectAd.setLabel("default_rect");

        List<HouseAdNetwork> rectAds = DefaultAdManager.getInstance().loadAds(defaultRectSpec);
        // Same replacement order as the banner: delete the first stored record, call saveAds on
        // the loaded list, add the new ad.
        if(rectAds.size() > 0) {
            DefaultAdManager.getInstance().getTable().delete(rectAds.get(0));
        }
        DefaultAdManager.getInstance().saveAds(rectAds, false);
        DefaultAdManager.getInstance().add(defaultRectAd);
    }

    private void loadDefaultAdsFromDb() {
        /** getting banner */
        List<HouseAdNetwork> ads = DefaultAdManager.getInstance().loadAds(defaultBannerSpec);
        // Only the first stored record per label is used; an empty result leaves the slot null.
        if (ads.size() != 0) {
            defaultBannerAd = ads.get(0);
            AppLogger.getInstance().logInfo(LogArea.BANNER, "Loading default banner ad from db: [Id:" + defaultBannerAd.getPlacement() +
                "][Src:" + defaultBannerAd.getNetworkName() + "][Type:" + defaultBannerAd.getAdFormat() + "]");
        }
        else defaultBannerAd = null;
        /** getting rectangle */
        ads = DefaultAdManager.getInstance().loadAds(defaultRectSpec);
        if (ads.size() != 0) {
            defaultRectAd = ads.get(0);
            AppLogger.getInstance().logInfo(LogArea.LREC, "Loading default lrec ad from db: [Id:" + defaultRectAd.getPlacement() +
                "][Src:" + defaultRectAd.getNetworkName() + "][Type:" + defaultRectAd.getAdFormat() + "]");
        }
        else defaultRectAd = null;
    }

    public void requestDefaultAds() {
        // Cancelling the timer drops every queued retry; the new Timer lets later failures
        // schedule again.
        retryTimer.cancel(); retryTimer = new Timer();
        // Both the banner and the lrec budgets restart here.
        bannerRetryCount = 0;
        lrecRetryCount = 0;
        AppLogger.getInstance().logInfo(LogArea.BASIC, "Requesting default ad, every other scheduled task is deleted");
        // The banner is requested first, then the rect; each keeps its own budget and validity
        // check.
        requestDefaultBanner();
        requestDefaultRect();
    }

    private void scheduleRetry(Request2 request) {
        // The cast assumes the request is an AdWaterfallRequest; only requests typed "default" are
        // retried, after 30,000 ms, with their context "banner" or "lrec".
        AdWaterfallRequest saRequest = (AdWaterfallRequest)request;
        if ("default".equals(saRequest.getType())) {
            AppLogger.getInstance().logInfo(LogArea.BASIC, "Scheduling retry, delay: 30000");
            retryTimer.schedule(new DefaultAdRetryTask(saRequest.getContext()), 30000L);
        }
    }

    /**
     * Runs on retryTimer's thread and calls back into the synchronized request methods.
     */
    class DefaultAdRetryTask extends TimerTask {

        private String adType;

        public DefaultAdRetryTask(String adType) {
            this.adType = adType;
        }

        @Override
        public void run() {
            AppLogger.getInstance().logInfo(LogArea.BASIC, "Time elapsed maybe request default ad, size: " + adType);
            // Any context other than "banner" leads to a rect request.
            if ("banner".equals(adType)) requestDefaultBanner();
            else requestDefaultRect();
        }

    }

    /**
     * Synchronized because it is called both from requestDefaultAds and from the retry timer
     * thread. Example: after a reset, calls one to three each make a request; a fourth call finds
     * 3, logs the end and resets to 0.
     */
    private synchronized void requestDefaultBanner() {
        if (bannerRetryCount < 3) {
            bannerRetryCount++;
            AppLogger.getInstance().logInfo(LogArea.BANNER, "Requesting default banner ad");
            /** banner request */
            if (!isBannerAdValid()) {
                AdWaterfallRequest adRequest = new AdWaterfallRequest("default");
                adRequest.setUseMulti(true);
                adRequest.setContext("banner");
                adRequest.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
                adRequest.submitTo(this);
            }
            else {
                AppLogger.getInstance().logInfo(LogArea.BANNER,
                        "Default banner ad still valid [" + new Date(defaultBannerAd.getTimestamp()).toString() + "]");
                RequestService.getInstance().dispatch(2033);
            }
        }
        else {
            AppLogger.getInstance().logInfo(LogArea.BANNER, "Retry request for default banner ad ended");
            bannerRetryCount = 0;
        }
    }

    /**
     * Same three-attempt budget as the banner; outside flagship modes each call only counts an
     * attempt, because no rect is requested.
     */
    private synchronized void requestDefaultRect() {
        if (lrecRetryCount < 3) {
            lrecRetryCount++;
            AppLogger.getInstance().logInfo(LogArea.LREC, "Requesting default lrec ad");
            /** rectangle request */
            if (isFlagship()) {
                if (!isRectAdValid()) {
                    AdWaterfallRequest adRequest = new AdWaterfallRequest("default");
                    adRequest.setContext("lrec");
                    adRequest.setScreenName("default_rec");
                    adRequest.setUseMulti(true);
                    adRequest.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
                    adRequest.submitTo(this);
                }
                else {
                    AppLogger.getInstance().logInfo(LogArea.LREC,
                        "Default rect ad still valid [" + new Date(defaultRectAd.getTimestamp()).toString() + "]");
                }
            }
        }
        else {
            AppLogger.getInstance().logInfo(LogArea.LREC, "Retry request for default lrec ad ended");
            lrecRetryCount = 0;
        }
    }

    private void ensureNativeAdConfigured() {
        // The native waterfall loads only while the first-fetch flag is unset; setting it stops
        // later 2004 replies from loading it again.
        if (!AdPreferences.getInstance().isFirstNativeFetch()) {
            AdLoader.load(WaterfallType.NATIVE_AD);
            AdPreferences.getInstance().setFirstNativeFetch(true);
        }
    }

    public HouseAdNetwork getDefaultAd(AdView.AdType type) {
        switch (type) {
            case BANNER:
                return defaultBannerAd;
            case RECT:
                return defaultRectAd;
            // Any type other than RECT gets the banner ad.
            default:
                return defaultBannerAd;
        }
    }

    public AdStats getAdStats() {
        return adStats;
    }

    public AdStats createAdStats() {
        // Replaces any earlier instance; getAdStats then returns the new one.
        adStats = new AdStats();
        return adStats;
    }


    public List<String> getClickTrackers() {
        // Wraps the response's single click URL in a one-element list.
        return Collections.singletonList(serverResponse.getClickUrl());
    }

    public String getClientIp() {
        // An IP override in preferences wins; otherwise the IP the server saw is used.
        return AdPreferences.getInstance().isUseIp() ? AdPreferences.getInstance().getIp() : serverResponse.getClientIp();
    }

    public String getImpressionUrl() {
        return serverResponse.getImpressionUrl();
    }

    /**
     * Where ad events (clicks, landing and close latencies) are reported.
     */
    public String getEventUrl() {
        return serverResponse.getLatencyReportUrl();
    }

    public double getServerScore() {
        return serverResponse.getLatencySamplingRate();
    }

    public AdNetworkFilter getRequestCounter() {
        return requestCounter;
    }

    public long getServerTimestamp() {
        return serverResponse.getRefreshTime();
    }

    public List<String> getServerCategories() {
        return serverResponse.getCategories();
    }

    public String getServerCategoriesJoined() {
        return AdUtils.joinList(serverResponse.getCategories());
    }

    public ValueResolver getDataCollector() {
        return dataCollector;
    }

    public NetworkProvider getDeviceInfo() {
        return deviceInfo;
    }

    public Random getRandom() {
        return random;
    }

    public String getCountryIso2() {
        // A country override wins; otherwise the codes stored by parseCountryParams are used.
        return AdPreferences.getInstance().isUseCountry() ?
                AdPreferences.getInstance().getCountry().getCountryCode() : AdPreferences.getInstance().getCountryCodeIso2();
    }

    public String getCountryIso3() {
        return AdPreferences.getInstance().isUseCountry() ?
                AdPreferences.getInstance().getCountry().getCountryCode3() : AdPreferences.getInstance().getCountryCodeIso3();
    }

    public long getServerDelay() {
        return serverResponse.getFsTimeout();
    }

    public Pair<Location, LocationTracker.DataSource> getBestBestLocationPair() {
        Location location = null;
        DataSource source = null;

        // A test location from preferences wins outright, even when null, and is returned without
        // any analytics event.
        if (AdPreferences.getInstance().isUseLocation()) {
            location = AdPreferences.getInstance().getLocation();
            source = DataSource.TEST;
            return new Pair<>(location, source);

        }

        Location lastLocation = LocationTracker.getInstance().getBestLastKnownLocation();
        Location cachedLocation = AdPreferences.getInstance().getCachedLocation();

        // Unless the server asks for its own location, the device's last known fix is used first,
        // then the cached one; a device fix is passed to the analytics event, while the other
        // outcomes log null.
        if (!serverResponse.isUseServerLoc()) {
            if (lastLocation != null) {
                AnalyticsLogger.logLocationEvent(lastLocation);
                location = lastLocation;
                source = DataSource.DEVICE;
                AppLogger.getInstance().logDebug(LogArea.BASIC, "Using best real location: " + location.toString());
                return new Pair<>(location, source);

            }
            if (cachedLocation != null) {
                AnalyticsLogger.logLocationEvent(null);
                location = cachedLocation;
                source = DataSource.CACHE;
                AppLogger.getInstance().logDebug(LogArea.BASIC, "Using cached location: " + location.toString());
                return new Pair<>(location, source);

            }
        }

        AnalyticsLogger.logLocationEvent(null);
        // Falls back to the server's location with source SERVER; the pair may hold a null
        // location.
        location = serverResponse.getLocation();
        source = DataSource.SERVER;
        if (location != null) {
            AppLogger.getInstance().logDebug(LogArea.BASIC, "Using server location: " + location.toString());
        }
        return new Pair<>(location, source);
    }

    public Location getLocation() {
        return getBestBestLocationPair().first;
    }

    public String getIp() {
        // When isUseIp is true, the IP is returned. Otherwise getClientIp, whose own IP branch is
        // then false, returns the client IP the server saw.
        return AdPreferences.getInstance().isUseIp() ? AdPreferences.getInstance().getIp() : AdManager.getInstance().getClientIp();
    }

    public void setLocationProvider(RewardRequest locationProvider) {
        this.locationProvider = locationProvider;
    }

    public RewardRequest getLocationProvider() {
        return locationProvider;
    }

    private void scheduleServerConnect(boolean checkBits, long delay) {
        AppLogger.getInstance().logInfo(LogArea.BASIC, "Schedule ad server connect: " + delay);
        // The previous task is cancelled so only one connect is pending; a new task is made
        // because a TimerTask cannot be scheduled twice.
        cancelServerConnect();
        serverConnectTask = new ServerConnectTask(checkBits, delay);
        // Uses the timer from TimerHolder, not retryTimer, so requestDefaultAds does not cancel
        // server connects.
        TimerHolder.getTimer().schedule(serverConnectTask, delay);
    }

    protected void cancelServerConnect() {
        if (serverConnectTask != null) {
            serverConnectTask.cancel();
        }
    }

    /**
     * Runs on the shared timer's thread; checkBits becomes requestAd's bypass flag, so after a
     * successful connect the next connect proceeds although status is 1.
     */
    class ServerConnectTask extends TimerTask {

        private boolean checkBits;
        private long delayMillis;

        public ServerConnectTask(boolean checkBits, long delay) {
            this.checkBits = checkBits;
            this.delayMillis = delay;
        }

        @Override
        public void run() {
            if (getAppConfig().isDeferred()) {
                // While the app config is deferred, the connect is only recorded;
                // applyPendingConnect replays it.
                pendingConnectParams = new AdServerParams(checkBits, delayMillis);
            }
            else {
                requestAd(checkBits);
            }
        }
    }

    /**
     * Holds the flag and delay of a deferred connect so applyPendingConnect can schedule it again.
     */
    class AdServerParams {
        private boolean enabled;
        private long delay;

        public AdServerParams(boolean enabled, long delay) {
            setEnabled(enabled);
            setDelay(delay);
        }

        public boolean isEnabled() {
            return enabled;
        }

        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public long getDelay() {
            return delay;
        }

        private void setDelay(long delay) {
            this.delay = delay;
        }
    }


    public void initTapjoy() {
        // Skipped once connected; a failed connect leaves tapjoyConnected false, so a later call
        // tries again.
        if (!tapjoyConnected && getAppConfig().isEnabled()) {
            AppLogger.getInstance().logInfo(LogArea.SDK, "Tapjoy init started with appId=" + tapjoyConfig.getAppId());
            /** initialization */
            TapjoyConnect.requestTapjoyConnect(getAppConfig().getContext(),
                    tapjoyConfig.getAppId(), tapjoyConfig.getPrimaryKey(), null, new TapjoyConnectListener());
            TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoListener());
            // The user id follows AD_USER_ID_FORMAT: account user id, environment, app id.
            TapjoyConnect.getTapjoyConnectInstance().setUserID(String.format(
                    AD_USER_ID_FORMAT, getAppConfig().getAccount().getUserId(),
                    appConfig.getEnvironment(), getAppConfig().getAppId()));
            // Tapjoy's own logging follows whether the SDK log area is enabled.
            TapjoyLog.enableLogging(AppLogger.getInstance().isLogEnabled(LogArea.SDK));
        }
    }

    class TapjoyConnectListener implements TapjoyConnectNotifier {

        /**
         * The private constructor limits creation to AdManager.
         */
        private TapjoyConnectListener() {}

        @Override
        public void connectFail() {
            AppLogger.getInstance().logError(LogArea.SDK, "Tapjoy init failed");
            // Clearing the flag lets a later initTapjoy call connect again.
            tapjoyConnected = false;
        }

        @Override
        public void connectSuccess() {
            AppLogger.getInstance().logInfo(LogArea.SDK, "Tapjoy init completed successfully");
            tapjoyConnected = true;
        }
    }

    public boolean isTapjoyConnected() {
        return tapjoyConnected;
    }

    class TapjoyVideoListener implements TapjoyVideoNotifier {

        private TapjoyVideoListener() {}

        @Override
        public void videoComplete() {
            AppLogger.getInstance().logInfo(LogArea.SDK, "Tapjoy video complete");
        }

        @Override
        public void videoError(int statusCode) {
            AppLogger.getInstance().logError(LogArea.SDK, "Tapjoy video error: " + statusCode);
        }

        @Override
        public void videoStart() {
            AppLogger.getInstance().logInfo(LogArea.SDK, "Tapjoy video start");
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are block size times available blocks. Example: 4,096 × 2,000 =
            // 8,192,000, below 10,485,760, so the video cache count is set to 0.
            double sdAvailSize = (double) stat.getBlockSize() * (double) stat.getAvailableBlocks();
            if (sdAvailSize < VIDEO_CACHE_MIN_FREE_BYTES) {
                AppLogger.getInstance().logInfo(LogArea.SDK, "Disabling video cache because the Sd Card's free space is below 10 MB");
                TapjoyConnect.getTapjoyConnectInstance().setVideoCacheCount(0);
            }
        }
    }

    final void initInneractive() {
        // Cleared first, so a disabled or unsupported environment leaves isInneractiveReady false.
        inneractiveInitialized = false;
        if (getAppConfig().isEnabled() && Story.isSupported()) {
            // Test mode switches to the test name and also enables preloading; rotate, skip, back
            // and autoplay are always disabled.
            AdRequest6.Builder nameBuilder = new AdRequest6.Builder(AdPreferences.getInstance().isAdTestMode() ? inneractiveConfig.getTestName() : inneractiveConfig.getName());
            nameBuilder.disableRotate();
            nameBuilder.disableSkip();
            nameBuilder.disableBack();
            nameBuilder.disableAutoplay();
            if (AdPreferences.getInstance().isAdTestMode()) {
                nameBuilder.enablePreload();
            }
            Story.initialize(getAppConfig().getContext(), nameBuilder.build());
            AppLogger.getInstance().logInfo(LogArea.SDK, "Inneractive story initialized with appId = " +
                    (AdPreferences.getInstance().isAdTestMode() ? inneractiveConfig.getTestName() : inneractiveConfig.getName()));
            inneractiveInitialized = true;
        }
    }

    public boolean isInneractiveReady() {
        return inneractiveInitialized;
    }

    public boolean isAdColonySupported() {
        // Requires the enabled flag, a PPA-family mode, an app config type other than SYMMETRY,
        // and API level 10 (GINGERBREAD_MR1) or higher.
        return getAppConfig().isEnabled() &&
            isPpaFamily() && getAppConfig().getAppType() != AppType.SYMMETRY &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public boolean hasAdColonyView(String zoneId) {
        // Before initAdColony has configured the SDK no zone has views; afterwards any nonzero
        // count of available views counts.
        if (!adColonyInitialized) return false;
        AdColonyDialog dialog = new AdColonyDialog(zoneId);
        return dialog.getAvailableViews() != 0;
    }

    public void initAdColony(Activity activity) {
        if (isAdColonySupported()) {
            if(!adColonyCustomIdSet) {
                // Built in the form "env-<environment>__appId-<appId>__accountId-<userId>" and set
                // once until reset clears the flag.
                String customId = "env-" + appConfig.getEnvironment() + "__appId-" + getAppConfig().getAppId() + "__accountId-" + getAppConfig().getAccount().getUserId();
                ActivityHolder.setCustomId(customId);
                Assertions.check(BuildFlags.DEBUG && customId.equals(ActivityHolder.getCustomId()), "AdColony Custom ID didn't change....Why?");
                AppLogger.getInstance().logInfo(LogArea.SDK, "Configuring AdColony CustomID: " + ActivityHolder.getCustomId());
                adColonyCustomIdSet = true;
            }
            if(!adColonyInitialized) {
                AppLogger.getInstance().logInfo(LogArea.SDK, "Configuring AdColony Google Advertising ID: " + AdPreferences.getInstance().getGoogleAdvertisingId());
                ActivityHolder.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
                AppLogger.getInstance().logInfo(LogArea.SDK, "Configuring AdColony: " +
                        "appId = " + adColonyConfig.getAppId() +
                        " minutes zoneId = " + adColonyConfig.getFirstKey() +
                        " fullscreen zoneId = " + adColonyConfig.getThirdKey() +
                        " minutes/fullscreen test zoneId = " + adColonyConfig.getSecondKey() +
                        " inFeed video zoneId = " + adColonyConfig.getFourthKey() +
                        " inFeed video test zoneId = " + adColonyConfig.getFifthKey());
                // Configured once with the app version and the six keys from adColonyConfig, in
                // the order the log line above names them.
                ActivityHolder.configure(activity, getAppVersion(),
                        adColonyConfig.getAppId(), adColonyConfig.getFirstKey(),
                        adColonyConfig.getThirdKey(), adColonyConfig.getSecondKey(),
                        adColonyConfig.getFourthKey(), adColonyConfig.getFifthKey());
                adColonyInitialized = true;
            }
        }
    }

    public String getFlurryAppId() {
        // Only flagship modes create flurryConfig, so other modes have no Flurry app id.
        Preconditions.check(BuildFlags.DEBUG && isFlagship(), "Adlib has Flurry App Id only for flagship");
        Preconditions.check(BuildFlags.DEBUG && flurryConfig != null, "Flurry configuration is not created yet");
        return flurryConfig.getId();
    }

    private void configureFlurry() {
        // Location is pushed first; the user id is set only when the account exists and its id is
        // not empty.
        setFlurryLocation();
        Account2 account = appConfig.getAccount();
        if (account != null && !TextUtils.isEmpty(account.getUserId())) {
            AppLogger.getInstance().logInfo(LogArea.SDK, "Setting Flurry userId = " + account.getUserId());
            FlurryAgent.setUserId(account.getUserId());
        }
    }

    private void setFlurryLocation() {
        Location location = getLocation();
        if (location != null) {
            // Flurry takes float coordinates, so the double latitude and longitude are narrowed;
            // with no location nothing is sent.
            FlurryAgent.setLocation((float)location.getLatitude(), (float)location.getLongitude());
        }
    }

}
