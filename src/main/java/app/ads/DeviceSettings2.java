/*
 * Keeps device identity and app settings in two SharedPreferences stores. settingsPrefs holds
 * settings such as logger level, API host and GCM state, and idPrefs holds ids, registered emails,
 * version code and timestamps. init must run first with an application context: it opens both
 * stores, picks a device id (from telephony, then a saved id, then a fresh random one) and builds
 * the user agent. Several getters require through StateChecks that init has started. One shared
 * instance is installed through setInstance, and subclasses supply the default API host.
 */
package app.ads;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ApiSecret;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

@ApiSecret(key = "roid")
public abstract class DeviceSettings2 {
    /**
     * Null until setInstance is called, since getInstance never creates one.
     */
    protected static DeviceSettings2 instance;

    // Logger defs
    public static final Level[] LOG_LEVELS = {
        Level.ALL,
        Level.SEVERE,
        Level.INFO,
        Level.OFF
    };

    protected SharedPreferences settingsPrefs;
    protected SharedPreferences idPrefs;
    protected String deviceId;

    protected String iid;

    protected String userAgent;

    // 0: not initialised, 1: initialisation started
    protected int initState;

    protected DeviceSettings2() {
        setInitState(0);
    }

    public static DeviceSettings2 getInstance() {
        return instance;
    }

    public static void setInstance(final DeviceSettings2 settings) {
        instance = settings;
    }

    /**
     * Runs only from state 0. The state becomes 1 before any work because getIid, called at the
     * end, requires it. On any exception the state returns to 0 so a later call can retry, though
     * fields set before the failure keep their values.
     */
    public void init(Context appContext, String settingsPreferencesName, String idPreferencesName) {
        if (getInitState() == 0) {
            try {
                setInitState(1);
                settingsPrefs = appContext.getSharedPreferences(settingsPreferencesName, Context.MODE_PRIVATE);
                idPrefs = appContext.getSharedPreferences(idPreferencesName, Context.MODE_PRIVATE);

                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Android 10 and later refuse the telephony id to ordinary apps; that counts as
                // no id.
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    deviceId = null;
                }

                // A device id of fifteen zeros is treated the same as no id.
                if (deviceId == null || deviceId.equals("000000000000000")) {
                    deviceId = loadDeviceId();
                    if (deviceId == null) {
                        // The random id is saved at once, so later runs load the same value
                        // instead of drawing a new one.
                        deviceId = AppUtils.randomDigits(15);
                        saveDeviceId(deviceId);
                    }
                }

                // With client id c, device id 123 and a first iid call at 5000 ms, the user agent
                // is c-123-5000.
                userAgent = ConnectionManager.getDefault().getClientId() + "-" + getIid();
            } catch (Exception ex) {
                setInitState(0);
                FileLogger.getInstance().logException(Level.SEVERE, ex);
            }
        }
    }

    protected String loadDeviceId() {
        return idPrefs.getString("device_id", null);
    }

    protected void saveDeviceId(final String id) {
        Editor editor = idPrefs.edit();
        editor.putString("device_id", id);
        AppUtils.commitPreferences(editor);
    }

    public int getInitState() {
        return initState;
    }

    protected void setInitState(int newState) {
        initState = newState;
    }

    public String getDeviceId2() {
        StateChecks.checkAtLeast(initState, 1);
        return deviceId;
    }

    /**
     * Reads idPrefs on every call. The first call stores the device id, a dash and the current
     * time in milliseconds, and later calls return that same stored value.
     */
    public String getIid() {
        StateChecks.checkAtLeast(getInitState(), 1);
        iid = idPrefs.getString("iid", null);
        if (iid == null) {
            iid = getDeviceId2() + '-' + System.currentTimeMillis();
            Editor editor = idPrefs.edit();
            editor.putString("iid", iid);
            AppUtils.commitPreferences(editor);
        }
        return iid;
    }

    public String getUserAgent() {
        StateChecks.checkAtLeast(getInitState(), 1);
        return userAgent;
    }

    public String getDeviceModel() {
        return Build.DEVICE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Only settingsPrefs is cleared. The device id is then written to idPrefs again, which keeps
     * it even if both names refer to the same preferences file.
     */
    public void clearPrefs() {
        Editor editor = settingsPrefs.edit();
        editor.clear();
        AppUtils.commitPreferences(editor);
        saveDeviceId(deviceId);
    }

    /**
     * Stores the level by name and applies it to FileLogger at once, so the stored and live levels
     * match.
     */
    public void setLoggerLevel(final Level level) {
        StateChecks.checkAtLeast(getInitState(), 1);

        Editor editor = settingsPrefs.edit();
        editor.putString("logger_level", level.getName());
        AppUtils.commitPreferences(editor);

        FileLogger.getInstance().log(Level.INFO, "Setting Logger Level to " + level.getName());
        FileLogger.getInstance().setLevel(level);
    }

    public Level getLoggerLevel() {
        return loadLoggerLevel(Level.ALL);
    }

    /**
     * On first use, setLoggerLevel stores and applies the default. The stored name is then read
     * back and parsed, so Level.parse throws IllegalArgumentException if the stored text is not a
     * level name.
     */
    public Level loadLoggerLevel(final Level defaultLoggerLevel) {
        StateChecks.checkAtLeast(getInitState(), 1);

        if (!settingsPrefs.contains("logger_level")) {
            setLoggerLevel(defaultLoggerLevel);
        }

        FileLogger.getInstance().log(Level.INFO, "Logger Level is " + settingsPrefs.getString("logger_level", null));
        return Level.parse(settingsPrefs.getString("logger_level", null));
    }

    public void setApiHost(final String host) {
        Editor editor = settingsPrefs.edit();
        editor.putString("api_host", host);
        AppUtils.commitPreferences(editor);
    }

    /**
     * The subclass default is stored on the first call and read from preferences afterwards, so a
     * later change to getDefaultHost does not affect a host already stored.
     */
    public String getApiHost() {
        if (!settingsPrefs.contains("api_host")) {
            setApiHost(getDefaultHost());
        }

        FileLogger.getInstance().log(Level.INFO, "Api Host is " + settingsPrefs.getString("api_host", null));
        return settingsPrefs.getString("api_host", null);
    }

    /**
     * Returns the first Google account's name, or null when there is none or the lookup throws.
     */
    public String getGoogleAccountName() {
        Account[] accounts = null;
        try {
            accounts = AccountManager.get(PingerApplication.getInstance()).getAccountsByType("com.google"); //$NON-NLS-1$
        } catch (Exception e) {
            FileLogger.getInstance().logException(Level.SEVERE, e);
        }
        return (accounts == null || accounts.length == 0) ? null : accounts[0].name;
    }

    public String getLogFilePath() {
        return PingerApplication.getInstance().getCacheDir() + "/" + PingerApplication.getInstance().getBaseUrl() + ".log";
    }

    public String getLogArchivePath() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.getDataDirectory() + "/" + PingerApplication.getInstance().getBaseUrl()
            + "/" + PingerApplication.getInstance().getBaseUrl() + ".zip";
    }

    /**
     * Returns true when the email was not yet registered, and false when it was or the stored JSON
     * fails to parse. enable only decides whether a new address is saved, and no call ever removes
     * one. Example: with ["a"] stored, registerEmail("b", false) returns true but stores nothing,
     * and registerEmail("a", true) returns false.
     */
    public boolean registerEmail(final String email, final boolean enable) {
        final String KEY_REGISTERED_EMAILS = "key_registered_emails";

        String emailsStr = idPrefs.getString(KEY_REGISTERED_EMAILS, null);

        try {
            // With nothing stored yet, every address counts as new.
            if (emailsStr == null) {
                if (enable) {
                    Editor editor = idPrefs.edit();
                    JSONArray emails = new JSONArray();
                    emails.put(email);
                    editor.putString(KEY_REGISTERED_EMAILS, emails.toString());
                    AppUtils.commitPreferences(editor);
                }
                return true;
            }

            final JSONArray emails = new JSONArray(emailsStr);
            // A set of the stored addresses, whose add returns false for a duplicate and so
            // decides the result.
            final Set<String> emailSet = new HashSet<>(emails.length());
            for (int i = 0; i < emails.length(); i++) {
                emailSet.add((String) emails.get(i));
            }

            if (emailSet.add(email)) {
                if (enable) {
                    Editor editor = idPrefs.edit();
                    emails.put(email);
                    editor.putString(KEY_REGISTERED_EMAILS, emails.toString());
                    AppUtils.commitPreferences(editor);
                }

                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 0 means no version code has been saved yet.
     */
    public int getLastVersionCode() {
        return idPrefs.getInt("key_last_version_code", 0);
    }

    public void saveVersionCode() {
        final Editor editor = idPrefs.edit();
        editor.putInt("key_last_version_code", PingerApplication.getInstance().getVersionCode());
        AppUtils.commitPreferences(editor);
    }

    /**
     * Returns 0 when nothing is stored; hasBackgroundTimestamp tells that case apart from a stored
     * 0.
     */
    public long getBackgroundTimestamp() {
        return idPrefs.getLong("application_entered_background_timestamp", 0);
    }

    public boolean hasBackgroundTimestamp() {
        return idPrefs.contains("application_entered_background_timestamp");
    }

    public void clearBackgroundTimestamp() {
        final Editor editor = idPrefs.edit();
        editor.remove("application_entered_background_timestamp");
        AppUtils.commitPreferences(editor);
    }

    public void setBackgroundTimestamp(long timestamp) {
        final Editor editor = idPrefs.edit();
        editor.putLong("application_entered_background_timestamp", timestamp);
        AppUtils.commitPreferences(editor);
    }

    public boolean isGcmActive() {
        return settingsPrefs.getBoolean("gcm_active", false);
    }

    public void setGcmActive(boolean value) {
        Editor editor = settingsPrefs.edit();
        editor.putBoolean("gcm_active", value);
        AppUtils.commitPreferences(editor);
    }

    public void setLastInForeground(final long timestamp) {
        final Editor editor = settingsPrefs.edit();
        editor.putLong("last_in_foreground", timestamp);
        AppUtils.commitPreferences(editor);
    }

    public void setAdvertisingId(final String advertisingId) {
        final Editor editor = idPrefs.edit();
        editor.putString("google_advertising_id", advertisingId);
        AppUtils.commitPreferences(editor);
    }

    public String getAdvertisingId() {
        // Defaults to an empty string, not null, when no id is stored.
        return idPrefs.getString("google_advertising_id", "");
    }

    /**
     * Default API host that getApiHost stores when none is set.
     */
    public abstract String getDefaultHost();
}
