/*
 * Wraps the Adjust SDK for app analytics events. init must run first: it builds the single
 * instance with a token provider chosen by app type and starts the SDK; getInstance returns null
 * until then. trackEvent resolves an event token, attaches optional USD revenue plus account and
 * device identifiers as callback parameters, and mirrors what it sent to the debug log. The
 * compound trackers read AdPreferences flags to pick a follow-up event tied to login or signup.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class AdjustTracker {

    /**
     * The TokenProvider turns each constant into an Adjust event token.
     */
    public enum EventType {
        LOGIN, LOGIN_ACTIVE, LOGIN_CALL, LOGIN_MSG, CALL, MESSAGE,
        REGISTRATION_STARTED, SIGNUP, SIGNUP_ACTIVE, SIGNUP_CALL, SIGNUP_MSG, UPGRADE, VOICEMAIL
    }

    private static AdjustTracker instance;

    private TokenProvider tokens;

    private AdjustTracker(AppType appType) {
        tokens = TokenProviderFactory.createTokenProvider(appType);
    }

    public static synchronized AdjustTracker getInstance() {
        return instance;
    }

    public static void init(Context context, AppType appType, boolean isKSSDKDebugEnabled) {
        // With the debug flag set, the SDK reports to the sandbox environment. The Adjust log
        // level is INFO only when SDK logging is enabled in AppLogger; otherwise ASSERT keeps it
        // near silent.
        final String environment = isKSSDKDebugEnabled ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        final LogLevel logLevel = AppLogger.getInstance().isLogEnabled(AppLogger.LogArea.SDK)
                ? LogLevel.INFO : LogLevel.ASSERT;
        instance = new AdjustTracker(appType);
        instance.startAdjust(context, environment, logLevel);
    }

    public void startAdjust(Context context, String environment, LogLevel logLevel) {
        AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK,
                "Adjust sdk initialized: appToken=" + tokens.getAppToken());

        AdjustConfig config = new AdjustConfig(context, tokens.getAppToken(), environment);
        config.setLogLevel(logLevel);
        // With buffering off, each event is sent as it is tracked rather than batched.
        config.setEventBufferingEnabled(false);
        Adjust.onCreate(config);
    }

    public void trackEvent(EventType eventType) {
        trackEvent(eventType, null);
    }

    public void trackEvent(EventType eventType, Double revenue) {
        final String udid = AdManager.getInstance().getAppConfig().getUdid();
        final Account2 account = AdManager.getInstance().getAppConfig().getAccount();

        String eventToken = tokens.getEventToken(eventType);
        StringBuilder msg = new StringBuilder();
        msg.append("Logging Adjust event: ").append(eventType).append("(").append(eventToken).append(")");
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        // A null revenue, as passed by the one-argument overload, sends the event without revenue.
        if(revenue != null) {
            msg.append(" with revenue: ").append(revenue).append(" ").append("USD"); //NOSONAR
            adjustEvent.setRevenue(revenue, "USD");
        }

        // Identifiers are attached only when non-empty, so a missing account or UDID simply drops
        // that callback parameter.
        if (account != null && !TextUtils.isEmpty(account.getAccountId())) {
            final String accountId = account.getAccountId();
            msg.append(" with accountID: ").append(accountId);
            adjustEvent.addCallbackParameter("accountID", accountId);
        }
        if(!TextUtils.isEmpty(udid)) {
            msg.append(" with UDID: ").append(udid);
            adjustEvent.addCallbackParameter("UDID", udid);
        }

        Adjust.trackEvent(adjustEvent);

        AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK, msg.toString());
    }

    public void trackActiveEvents() {
        // Fires at most once, because the active flag is set only after an event goes out. Signup
        // takes precedence over login. With neither logged, nothing happens, and a later call can
        // still fire.
        if (!AdPreferences.getInstance().isActiveLogged()) {
            if (AdPreferences.getInstance().isSignupEventLogged()) {
                AdxLogger.logAdxEvent("signup_active");
                trackEvent(EventType.SIGNUP_ACTIVE);
                AdPreferences.getInstance().setActiveLogged(true);
            }
            else if (AdPreferences.getInstance().isLoginEventLogged()) {
                AdxLogger.logAdxEvent("login_active");
                trackEvent(EventType.LOGIN_ACTIVE);
                AdPreferences.getInstance().setActiveLogged(true);
            }
        }
    }

    public void trackMessageEvents() {
        trackEvent(EventType.MESSAGE);

        // Login wins over signup when both flags are set; each follow-up carries a fixed revenue
        // of 0.004 USD.
        if (AdPreferences.getInstance().isLoginEventLogged()) {
            trackEvent(EventType.LOGIN_MSG, 0.004);
        } else if (AdPreferences.getInstance().isSignupEventLogged()) {
            trackEvent(EventType.SIGNUP_MSG, 0.004);
        }
    }

    public void trackCallEvents() {
        trackEvent(EventType.CALL);

        // Same login-over-signup choice as trackMessageEvents, but without revenue.
        if (AdPreferences.getInstance().isLoginEventLogged()) {
            trackEvent(EventType.LOGIN_CALL);
        } else if (AdPreferences.getInstance().isSignupEventLogged()) {
            trackEvent(EventType.SIGNUP_CALL);
        }
    }
}
