/*
 * Static helpers that log AdX analytics events through AdxEvents, using the context held in
 * AdManager's app config, with a debug log line for each event.
 */
package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AdxLogger {

    public static final void logAdxCredentials() {
        Context context = AdManager.getInstance().getAppConfig().getContext();

        try {
            // Reads ADX_CLIENT_ID and APP_NAME from the application's manifest meta-data; only a
            // missing package is caught and logged.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String adxClientId = appInfo.metaData.getString("ADX_CLIENT_ID");
            String appName = appInfo.metaData.getString("APP_NAME");

            AppLogger.getInstance().logInfo(AppLogger.LogArea.SDK, "AdX Credentials: Package name = "
                            + appName + ", ClientId = " + adxClientId);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.getInstance().logInfo(AppLogger.LogArea.SDK,
                    "Can't log AdX Credentials, Error = " + e.getMessage());
        }
    }

    public static final void logAdxEvent(String eventName) {
        AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK, "Logging AdX event: " + eventName);
        // The event is sent with no extra parameters.
        AdxEvents.logEvent(AdManager.getInstance().getAppConfig().getContext(), eventName,
                null, null);
    }

    public static final void logMessageEvents() {
        logAdxEvent("message");

        // Login takes precedence over signup, matching AdjustTracker.trackMessageEvents.
        if (AdPreferences.getInstance().isLoginEventLogged()) {
            logAdxEvent("login_msg");
        } else if (AdPreferences.getInstance().isSignupEventLogged()) {
            logAdxEvent("signup_msg");
        }
    }

    public static final void doNothing() {

    }
}
