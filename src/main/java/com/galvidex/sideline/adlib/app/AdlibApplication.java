/*
 * Application class that sets up ads and analytics, tracks installs and upgrades, and reacts to
 * server messages. initServices builds the ad config and starts the Flurry agent with an ID chosen
 * by build type. onCreate then hands that config to AdManager and compares the stored and current
 * version codes to decide between install and upgrade logging. It also registers a reward listener
 * and this object as a message listener, and reschedules alarms. onRequestCompleted handles each
 * registered message code: resume and pause work, funnel events guarded by preference flags, and
 * logger control.
 */
package com.galvidex.sideline.adlib.app;

import android.content.res.Configuration;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;

import java.util.logging.Level;

import app.ads.ActivityHolder;
import app.ads.AdConfig;
import app.ads.AdjustTracker;
import app.ads.AdlibConfig;
import app.ads.AdManager;
import app.ads.AdPreferences;
import app.ads.AdvertisingIdTask;
import app.ads.AdxEvents;
import app.ads.AdxLogger;
import app.ads.AlarmScheduler;
import app.ads.AnalyticsEvents;
import app.ads.AppLogger;
import app.ads.AppPauseRunnable;
import app.ads.AccountManagerHolder;
import app.ads.AppResumeRunnable;
import app.ads.AppType;
import app.ads.Assertions;
import app.ads.BuildSkuManager;
import app.ads.FileLogger;
import app.ads.IdProvider;
import app.ads.IdProviderFactory;
import app.ads.KeywordManager;
import app.ads.LocationTracker;
import app.ads.RequestListener2;
import app.ads.RequestService2;
import app.ads.Reward;
import app.ads.RewardListener;
import app.ads.Task2;
import app.ads.TextFreeService;

/**
 * Ads App class.
 */

public class AdlibApplication extends TFApplication implements RequestListener2 {

    /**
     * Assigned only in initServices. onCreate passes it to AdManager after super.onCreate(), so it
     * must already be set by then or AdManager receives null.
     */
    private AdConfig flurryConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initServices() {
        // The SKU manager must be initialised first, because getAppType reads the build SKU to
        // pick the ID provider.
        BuildSkuManager.getInstance().init(getApplicationContext());
        flurryConfig = new AdlibConfig();


        IdProvider idProvider = IdProviderFactory.createIdProvider(getAppType());
        FlurryAgent.init(flurryConfig.getApiKey(), idProvider.getId());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the config built in initServices and the file logger's current level.
        AdManager.initInstance(getAppType(), flurryConfig, FileLogger.getInstance().getLevel());

        int savedVersionCode = AdPreferences.getInstance().getLastVersionCode();
        int currentVersionCode = getCurrentVersionCode();


        // A stored value of 0 means no version was saved in ad preferences, so the account store's
        // copy is used instead.
        if(savedVersionCode == 0) {
            savedVersionCode = AccountManagerHolder.getInstance4().getLastVersionCode();
        }



        // An upgrade needs a known, different earlier version. For example, saved 41 and current
        // 42 is an upgrade. Saved 0 (nothing stored anywhere) is treated as a fresh install, and
        // saved 42 with current 42 is neither.
        boolean isUpgradeEvent = savedVersionCode != currentVersionCode && savedVersionCode != 0;

        AdxLogger.logAdxCredentials();

        AdxEvents.logLaunch(getApplicationContext(), isUpgradeEvent, 0);

        AdjustTracker.init(getApplicationContext(), getAppType(), false);
        // Install is logged at most once: the flag is set right after logging. It is also skipped
        // if an upgrade was ever logged or this launch is an upgrade.
        if (!AdPreferences.getInstance().isInstallLogged() && !AdPreferences.getInstance().isUpgradeLogged() && !isUpgradeEvent) {
            AdxLogger.logAdxEvent("install");
            AdPreferences.getInstance().setInstallLogged(true);
        }
        // Unlike install, this does not check the upgrade flag, so every version change logs an
        // upgrade.
        if (isUpgradeEvent) {
            AdxLogger.logAdxEvent("upgrade");
            AdjustTracker.getInstance().trackEvent(AdjustTracker.EventType.UPGRADE);
            AdPreferences.getInstance().setUpgradeLogged(true);
        }

        //Register stop listener for voice module if necessary.
        ActivityHolder.register(new VoiceStopListener());

        // Saved after the install/upgrade checks so that the next launch compares against this
        // version and does not report the same upgrade again.
        AdPreferences.getInstance().setLastVersionCode(currentVersionCode);
        AccountManagerHolder.getInstance4().clearBackgroundTimestamp();

        /** Init observers for server content changes */
        registerContentObservers();

        AlarmScheduler.rescheduleAll(this);
    }

    /**
     * Maps the build SKU onto the ad library's app type. An unknown SKU triggers the assertion
     * and, if execution continues, null is returned.
     */
    private AppType getAppType() {
        final BuildSkuManager.BuildSku buildSku = BuildSkuManager.getInstance().getBuildSku();

        AppType appType = null;
        switch (buildSku) {
            case TFA:
                appType = AppType.TFA;
                break;
            case TFVA:
                appType = AppType.TFVA;
                break;
            case PPA:
                appType = AppType.PPA;
                break;
            case SL:
                appType = AppType.SIDELINE;
                break;
            default:
                Assertions.check(false, "Unknown sku = " + buildSku);
                break;
        }

        return appType;
    }

    @Override
    protected void handleUpgrade(int currentVersionCode, int savedVersionCode) {
        super.handleUpgrade(currentVersionCode, savedVersionCode);
        AnalyticsEvents.flushEvents();
    }

    @Override
    protected void applyPpaMigration() {
        super.applyPpaMigration();
        // Masking keeps only the screen-size bits of the layout configuration.
        AnalyticsEvents.logScreenSize(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // The action string matches the one AlarmReciever handles by calling logStartMode. 24 *
        // 3600 * 1000 = 86,400,000 ms, one day.
        AlarmScheduler.schedule(getApplicationContext(), "com.galvidex.textfree.TRACK_POLLING_MECHANISM", 0, 24 * 3600 * 1000);
        AnalyticsEvents.flushEvents();
    }

    /**
     * Register all the listeners of events received from the server
     */
    private void registerContentObservers(){
        // Each code registered here has a matching case in onRequestCompleted; a case without a
        // registration would never be reached. Every registration uses priority -1.
        RequestService2.getInstance().addListenerWithPriority(1024, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1025, this, -1);

        RequestService2.getInstance().addListenerWithPriority(6001, this, -1);
        RequestService2.getInstance().addListenerWithPriority(6002, this, -1);
        RequestService2.getInstance().addListenerWithPriority(6003, this, -1);
        RequestService2.getInstance().addListenerWithPriority(6004, this, -1);
        RequestService2.getInstance().addListenerWithPriority(6005, this, -1);
        RequestService2.getInstance().addListenerWithPriority(6006, this, -1);

        RequestService2.getInstance().addListenerWithPriority(2141, this, -1);
        RequestService2.getInstance().addListenerWithPriority(2142, this, -1);

    }

    /**
     * Handles content change notifications on certain facets from the server and acts on them
     *
     * @param r
     * @param incomingMessage
     */
    @Override
    public void onRequestCompleted(Task2 r, Message incomingMessage) {
        // Dispatches on the message code; codes not registered above fall to the default case and
        // do nothing.
        switch (incomingMessage.what) {

            case 1024:
                // Starts the advertising-ID fetch on every 1024 message, whether or not there is a
                // session.
                new AdvertisingIdTask(getApplicationContext()).execute(new Void[0]);

                if (TextFreeService.getInstance().hasSession()) {
                    // Default ads are requested only when AdManager status is 1 and no pending
                    // connect was applied. There must also be no valid ads and no cached
                    // connection. For example, if a cached connect was applied, neither the
                    // default request nor initTapjoy runs.
                    boolean appliedCache = AdManager.getInstance().applyPendingConnect();
                    boolean initialized = AdManager.getInstance().getStatus() == 1;
                    if (initialized && !appliedCache && !AdManager.getInstance().hasValidAds() && !AdManager.getInstance().isConnectionCached())
                        AdManager.getInstance().requestDefaultAds();
                    if (!appliedCache)
                        AdManager.getInstance().initTapjoy();
                }
                if (!LocationTracker.getInstance().isRunning())
                    LocationTracker.getInstance().restartLocation();
                // Resume work is posted to the main handler, so it runs on the main thread after
                // this call returns.
                TFApplication.getInstance2().getMainHandler().post(new AppResumeRunnable(this));
                KeywordManager.getInstance().refreshKeywords();
                break;

            case 1025:
                if (TextFreeService.getInstance().hasSession())
                    TFApplication.getInstance2().getMainHandler().post(new AppPauseRunnable(this));
                break;

            case 6001:
                // Registration-started is logged once, and never after a login has been logged.
                if (!AdPreferences.getInstance().isRegistrationStartedEventLogged() && !AdPreferences.getInstance().isLoginEventLogged()) {
                    AdxLogger.logAdxEvent("registration_started");
                    AdjustTracker.getInstance().trackEvent(AdjustTracker.EventType.REGISTRATION_STARTED);
                    AdPreferences.getInstance().setRegistrationStartedEventLogged(true);
                }
                break;
            case 6002:

                // Login is not logged once a signup was logged, and signup (case 6003) is not
                // logged once a login was; whichever comes first wins.
                if (!AdPreferences.getInstance().isLoginEventLogged() && !AdPreferences.getInstance().isSignupEventLogged()) {
                    AdxLogger.logAdxEvent("login");
                    AdjustTracker.getInstance().trackEvent(AdjustTracker.EventType.LOGIN);
                    AdPreferences.getInstance().setLoginEventLogged(true);
                }
                break;

            case 6006:
                // Voicemail, call and message events are logged on every message, with no
                // once-only flag.
                AdxLogger.logAdxEvent("voicemail");
                AdxLogger.doNothing();
                AdjustTracker.getInstance().trackEvent(AdjustTracker.EventType.VOICEMAIL);
                AdjustTracker.getInstance().trackActiveEvents();
                break;

            case 6003:
                if (!AdPreferences.getInstance().isSignupEventLogged() && !AdPreferences.getInstance().isLoginEventLogged()) {
                    AdxLogger.logAdxEvent("signup");
                    AdjustTracker.getInstance().trackEvent(AdjustTracker.EventType.SIGNUP);
                    AdPreferences.getInstance().setSignupEventLogged(true);
                }
                break;

            case 6004:
                AdxLogger.logAdxEvent("call");
                AdxLogger.doNothing();
                AdjustTracker.getInstance().trackCallEvents();
                AdjustTracker.getInstance().trackActiveEvents();
                break;
            case 2141:
                // Only messages whose arg1 equals this logger's hash code are acted on, so
                // messages meant for another logger instance are ignored.
                if (incomingMessage.arg1 == AppLogger.getInstance().hashCode())
                    AppLogger.getInstance().flush();
                break;

            case 2142:
                if (incomingMessage.arg1 == AppLogger.getInstance().hashCode())
                    AppLogger.getInstance().setLevel(Level.parse((String) incomingMessage.obj));
                break;

            case 6005:
                AdxLogger.logMessageEvents();
                AdxLogger.doNothing();
                AdjustTracker.getInstance().trackMessageEvents();
                AdjustTracker.getInstance().trackActiveEvents();
                break;

            default:
                break;

        }

    }

    /**
     * Registered with ActivityHolder in onCreate. It calls VoiceManager.runReminder(false) only
     * when a reward is granted and no voice call is active.
     */
    static final class VoiceStopListener implements RewardListener {

        private VoiceStopListener() {}

        @Override
        public void onReward(Reward reward) {
            if (reward.isGranted() && !VoiceManager.getInstance().isInCall()) {
                VoiceManager.runReminder(false);
            }
        }
    }
}
