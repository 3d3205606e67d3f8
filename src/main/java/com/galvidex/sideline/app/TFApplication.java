package com.galvidex.sideline.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galvidex.sideline.R;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.location.PingerLocationManager;
import com.galvidex.sideline.activities.MainScreen;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.client.PTAPISoftphoneAsync;

import java.util.Collections;
import java.util.Set;

import app.ads.AbstractServiceHandler;
import app.ads.AccountManagerHolder;
import app.ads.AnalyticsEvents;
import app.ads.BrandStore;
import app.ads.BuildFlags;
import app.ads.CacheLookup;
import app.ads.CallFeedbackReporter;
import app.ads.ClientSessionInfo;
import app.ads.ConnectionManager;
import app.ads.CountryManager;
import app.ads.DeviceSettings2;
import app.ads.ErrorReporter2;
import app.ads.FileLogger;
import app.ads.MessageCodes;
import app.ads.PlayServicesChecker;
import app.ads.RequestService2;
import app.ads.SkuManager;
import app.ads.TextFreeService;

/**
 * The app's Application: sets up logging, settings, the request restrictor and the services that
 * listen from launch. All static getters return the one instance that onCreate set.
 */
public class TFApplication extends PingerApplication {

    /**
     * Schemes of the app's own links (deep links open TFSplash; links in messages and MOS stay in
     * this package).
     */
    public static final Set<String> allowedSchemes = Collections.singleton("sideline");
    /**
     * The SKU used until the server sets one.
     */
    public static SkuManager.Sku networkMode = SkuManager.Sku.NON_SYM;

    private Handler mainHandler;
    private String pendingAction;

    public static TFApplication getInstance() {
        return (TFApplication) instance;
    }

    public static TFApplication getInstance2() {
        return (TFApplication) instance;
    }

    public static TFApplication getApp() {
        return (TFApplication) instance;
    }

    public static TFApplication getAppInstance() {
        return (TFApplication) instance;
    }

    public static TFApplication getTFApplication() {
        return (TFApplication) instance;
    }

    public static TFApplication getApplication() {
        return (TFApplication) instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void setupApplication() {
        mainHandler = new Handler(Looper.getMainLooper());
        FileLogger.initialize(getProductName(), getBaseUrl() + ".log", true);

        ConnectionManager.setDefault(ClientSessionInfo.getInstance());
        AccountManagerHolder settings = new AccountManagerHolder();
        DeviceSettings2.setInstance(settings);
        settings.init(this, getPackageName() + ".settings", getPackageName() + ".id");
        FileLogger.getInstance().setLevel(settings.getLoggerLevel());

        // Requests are restricted while the app is in the background (see onEnterBackground).
        dataManager = new CacheLookup(this, this);
        dataManager.setReasonProvider(this);
        RequestService2.getInstance().setRestrictor(dataManager);

        initServices();

        // Services that must listen for results from the first request on.
        TextFreeService.getInstance();
        BrandStore.initDatabase();
        CountryManager.getInstance();
        ErrorReporter2.getInstance().register();
        CallFeedbackReporter.getInstance();
        VoiceManager.getInstance();
        PingerLocationManager.getInstance();

        int savedVersionCode = settings.getLastVersionCode();
        int currentVersionCode = getCurrentVersionCode();
        if (savedVersionCode == 0) {
            applyPpaMigration();
        } else if (savedVersionCode != currentVersionCode) {
            handleUpgrade(currentVersionCode, savedVersionCode);
        }
        settings.saveVersionCode();
    }

    /**
     * Starts the outside services (the ad library's); AdlibApplication overrides it.
     */
    protected void initServices() {
    }

    /**
     * Runs once when the saved version code differs from the installed one.
     */
    protected void handleUpgrade(int currentVersionCode, int savedVersionCode) {
        FileLogger.getInstance().info("Upgrade from version " + savedVersionCode + " to " + currentVersionCode);
        AnalyticsEvents.logAppVersion();
    }

    /**
     * Runs on the first launch, when no version code is saved yet.
     */
    protected void applyPpaMigration() {
        AnalyticsEvents.logCarrier();
        AnalyticsEvents.logAppVersion();
    }

    protected int getCurrentVersionCode() {
        return getVersionCode();
    }

    @Override
    public String getBaseUrl() {
        return "sideline";
    }

    @Override
    public String getProductName() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean isProduction() {
        return !BuildFlags.DEBUG;
    }

    @Override
    public boolean isLoggingEnabled() {
        return !isProduction();
    }

    @Override
    public void logMessage(String message) {
        FileLogger.getInstance().info(message);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getReason(int requestType) {
        return MessageCodes.getRequestDescription(requestType);
    }

    /**
     * The inbox or the favorites home, whichever the user used last.
     */
    public Intent getLastUsedMainActivity() {
        if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
            return new Intent(this, Recents.class);
        } else {
            return new Intent(this, MainScreen.class);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getVersion() {
        return getVersionName();
    }

    public String getSessionKey() {
        return AbstractServiceHandler.getInstance().getConfig().getAuthToken();
    }

    public void setPendingAction(String pendingAction) {
        this.pendingAction = pendingAction;
    }

    public boolean isPlayServicesAvailable() {
        return PlayServicesChecker.checkAvailability(this) == 0;
    }

    /**
     * Keeps the softphone in the foreground while a call is in progress; otherwise it follows the
     * app into the background.
     */
    public void updateAndroidService() {
        PTAPISoftphoneAsync softphone = VoiceManager.getSoftphone(VoiceManager.getInstance());
        if (softphone != null) {
            if (VoiceManager.getInstance().isInCall() || !isInBackground()) {
                softphone.handleForeground();
            } else {
                softphone.handleBackground();
            }
        }
    }
}
