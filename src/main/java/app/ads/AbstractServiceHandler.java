/*
 * Keeps a user profile of type P, writes it to shared preferences and keeps it in step with
 * account request results. registerListeners subscribes the handler to request-service messages
 * and seeds the network and background-data flags. onRequestCompleted then updates the profile for
 * each result code and persists it through refresh. The save methods all funnel into saveAll,
 * which can write preferences, start a profile upload, or both. Subclasses supply the profile, the
 * preferences, the event reporting and the data clearing. A single instance is shared through
 * static accessors.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.util.Locale;
import java.util.logging.Level;

public abstract class AbstractServiceHandler<P extends UserProfile> implements RequestListener2 {

    protected P state;
    protected Context context;
    protected boolean connected;
    protected boolean initialized;
    /**
     * Holds whatever setInstance last stored; getInstance returns null until a subclass or caller
     * sets it.
     */
    private static AbstractServiceHandler instance;

    protected AbstractServiceHandler(Context context) {
        this.context = context;
    }

    /**
     * Must run before onRequestCompleted receives any messages. Codes 1025 and 1040 are subscribed
     * but not handled by either switch below. The flags read at the end are only starting values;
     * messages 1049 and 1050 replace them later.
     */
    protected void registerListeners() {
        RequestService2.getInstance().addListenerWithPriority(1021, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1020, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1025, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1024, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1018, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1016, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1040, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1049, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1050, this, -1);
        connected = AppUtils.isAnyNetworkConnected();
        initialized = AppUtils.isBackgroundDataEnabled();
    }

    public static void setInstance(AbstractServiceHandler instance) {
        AbstractServiceHandler.instance = instance;
    }

    public static AbstractServiceHandler getInstance() {
        return instance;
    }

    protected abstract void clearData();

    public abstract P getConfig();

    public abstract SharedPreferences getPreferences();

    public abstract void sendEvent(String category, String action);

    protected abstract void handleError(String eventName);

    /**
     * After this call, getConfig loads state from preferences again.
     */
    public void clearState() {
        state = null;
    }

    public void refresh() {
        save(false);
    }

    public void save(boolean local) {
        saveWithOptions(local, true);
    }

    public void saveWithOptions(boolean local, boolean silent) {
        saveAll(local, silent, false);
    }

    /**
     * Example: save(false) writes preferences and starts no request. save(true) skips the write
     * and, when a user id exists, starts a profile request. A passive call writes preferences even
     * when local, with the dirty flag set to true.
     */
    public void saveAll(boolean local, boolean silent, boolean passive) {
        if (!local || passive) {
            SharedPreferences.Editor editor = getPreferences().edit();
            getConfig().setDirty(passive);
            getConfig().saveToPreferences(editor);
            AppUtils.commitPreferences(editor);
        }
        // A profile request is sent only for local saves and only when the profile has a user id.
        if (getConfig().getUserId() != null && local) {
            MyProfileRequest request = new MyProfileRequest(getConfig());
            // When silent is false, the listener is set to null before the request starts.
            if (!silent) {
                request.setListener((RequestListener2) null);
            }
            request.start();
        }
    }

    public boolean hasSession() {
        return getConfig().getUsername() != null;
    }

    /**
     * Each successful case updates the profile first and then calls refresh so the change reaches
     * preferences. An error only acts on code 1020, where dropping state makes the next getConfig
     * reload the profile.
     */
    public void onRequestCompleted(final Task2 task, Message msg) {
        if (MessageCodes.isErrorMessage(msg)) {
            switch (msg.what) {
                case 1020:
                    state = null;
                    break;
            }
        } else {
            switch (msg.what) {
                case 1021:
                    refresh();
                    int index = ((MyProfileRequest2) task).getIndex();
                    // After the profile has been saved, an index of 4 reports the profile's
                    // country code through handleError.
                    if (index == 4) {
                        handleError(getConfig().getCountryCode());
                    }
                    break;
                case 1016:
                    String username = ((UsernameAndPasswordRequest) task).getUsername();
                    getConfig().setUsername(username);
                    refresh();
                    notifyIfSession(true);
                    break;
                case 1020:
                    if (hasSession()) {
                        // Clears the session but keeps the current user id.
                        getConfig().setSession(getConfig().getUserId(), null);
                        getConfig().setDirty(false);
                        refresh();
                    }
                    break;
                case 1024:
                    // Builds a language-country tag such as "en-US" from the default locale. It
                    // writes only when the tag differs from the stored one, so an unchanged locale
                    // costs no preference write.
                    String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                    if (!language.equals(getConfig().getLanguage())) {
                        getConfig().setLanguage(language);
                        refresh();
                    }
                    break;
                case 1018:
                    String switchedUsername = ((SwitchDeviceRequest) task).getUsername();
                    getConfig().setUsername(switchedUsername);
                    refresh();
                    // On a device switch, stored OAuth credentials are dropped after the new
                    // username is saved. The session notification then passes false.
                    OAuthConnectionManager.getInstance().clearCredentials();
                    notifyIfSession(false);
                    break;
                case 1049:
                    // msg.obj is expected to carry a Boolean for codes 1049 and 1050.
                    connected = (Boolean) msg.obj;
                    break;
                case 1050:
                    setInitialized((Boolean) msg.obj);
                    break;
            }


        }
    }

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * A request that fails while a network is connected means the server can't be reached.
     */
    public boolean isServerUnreachable() {
        return connected;
    }

    /**
     * A failed account request may be retried while a network is connected and background data is
     * allowed.
     */
    public boolean isRetryEnabled() {
        return connected && initialized;
    }

    @Deprecated
    public boolean isConnected() {
        return connected;
    }

    @Deprecated
    public boolean isInitialized() {
        return initialized;
    }

    protected void onNotify(boolean sessionStarted) {
        clearData();
    }

    protected void notifyIfSession(boolean sessionStarted) {
        // onNotify, which by default clears subclass data, runs only when a username is present
        // after the update.
        if (hasSession()) {
            onNotify(sessionStarted);
        }
    }

    /**
     * The API host and log level are read before clearPrefs wipes them and written back
     * afterwards. Reversing that order would lose the values. Pending requests are cancelled
     * first, so none complete against the cleared state.
     */
    protected void resetState(boolean retainApiHost, boolean retainLogLevel) {
        FileLogger.getInstance().log(Level.INFO, "PingerService.reset(" + retainApiHost + ", " + retainLogLevel + ")");
        RequestService2.getInstance().cancelAll();
        clearState();
        String apiHost = retainApiHost ? DeviceSettings2.getInstance().getApiHost() : null;
        Level logLevel = retainLogLevel ? DeviceSettings2.getInstance().getLoggerLevel() : null;
        DeviceSettings2.getInstance().clearPrefs();
        ConnectionManager.getDefault().downgradeAuthLevel();
        if (apiHost != null) DeviceSettings2.getInstance().setApiHost(apiHost);
        if (logLevel != null) DeviceSettings2.getInstance().setLoggerLevel(logLevel);
    }

    public void resetAll() {
        resetState(true, true);
    }

}
