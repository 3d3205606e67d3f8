/*
 * Stores the ad library's settings and cached values as key/value pairs in two private
 * SharedPreferences files. prefs holds values that clear() can wipe, and persistentPrefs holds
 * flags and identifiers that clear() leaves alone. Setters open an editor, write their keys and
 * hand the editor to AdUtils.applyEditor, while most getters read with a fixed default. Lists and
 * composite values are stored as comma-joined strings and split back on read. Some keys get a
 * suffix from a waterfall type, ad type or log area, so each variant has its own entry, and
 * init(Context) must run before any other call.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is suppressed because each editor is handed to AdUtils.applyEditor instead of being
 * committed in the method that opened it.
 */
@SuppressLint("CommitPrefEdits")
public class AdPreferences {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AdPreferences instance;

    /**
     * Settings file that clear() empties; it stays null until init runs.
     */
    private SharedPreferences prefs;
    /**
     * Second file for values meant to outlive clear(), such as logged-event flags, the user agent
     * and the advertising id.
     */
    private SharedPreferences persistentPrefs;

    private AdPreferences() {
    }

    /**
     * Creates the instance on the first call only; the returned object still needs init before its
     * getters or setters work.
     */
    public static AdPreferences getInstance() {
        if (instance == null) {
            instance = new AdPreferences();
        }
        return instance;
    }

    /**
     * Binds both preference fields to files of the given context. Any getter or setter called
     * before the first init fails on a null field, and calling init again rebinds both fields.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences("com.galvidex.adlib.settings", Context.MODE_PRIVATE);
        persistentPrefs = context.getSharedPreferences("com.galvidex.adlib.settings.persistent", Context.MODE_PRIVATE);
    }

    public boolean isAdTestMode() {
        return prefs.getBoolean("ad_test_mode", false);
    }

    /**
     * Setters like this one put their key into a fresh editor and pass it to AdUtils.applyEditor
     * rather than saving it here.
     */
    public void setAdTestMode(boolean adTestMode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ad_test_mode", adTestMode);
        AdUtils.applyEditor(editor);
    }

    public void setAdServerConnectTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ad_server_connect_time", time);
        AdUtils.applyEditor(editor);
    }

    public long getAdServerConnectTime() {
        // Falls back to the same value getDefaultConnectTime returns when no time has been stored.
        return prefs.getLong("ad_server_connect_time", 3600000L);
    }

    public long getDefaultConnectTime() {
        return 3600000L;
    }

    public void setAdNetwork(String adNetwork) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_network", adNetwork);
        AdUtils.applyEditor(editor);
    }

    public String getAdNetwork() {
        // Returns the string none when no network has been stored.
        return prefs.getString("ad_network", "none");
    }

    /**
     * Wipes every key in prefs only; values in persistentPrefs, such as the last version code or
     * the logged-event flags, survive.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        AdUtils.applyEditor(editor);
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("some_user_id", userId);
        AdUtils.applyEditor(edit);
    }

    public String getUserId() {
        return prefs.getString("some_user_id", "");
    }

    public void setIp(String ip) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ip", ip);
        AdUtils.applyEditor(edit);
    }

    public String getIp() {
        return prefs.getString("ip", "");
    }

    /**
     * Parses the latitude,longitude string written by setLocation. The coordinates start at 41.0
     * and -91.0, and each parsed part overwrites one of them. So the stored default 0.0 yields
     * latitude 0.0 with longitude -91.0, while 10.5,20.25 sets both. Parts after the second are
     * ignored.
     */
    public Location getLocation() {
        final String locationString = prefs.getString("location", "0.0");
        final String[] coords = locationString.split(",");
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(41.0);
        location.setLongitude(-91.0);
        try {
            for (int i = 0; i < coords.length; i++) {
                final String coord = coords[i];
                switch (i) {
                    case 0:
                        location.setLatitude(Double.valueOf(coord));
                        break;
                    case 1:
                        location.setLongitude(Double.valueOf(coord));
                        break;
                }
            }
        } catch (NumberFormatException e) {
            // Reached when a part is not a double. Parsing stops there and coordinates set before
            // it are kept, so abc,20 leaves both defaults of 41.0 and -91.0 in place.
            e.printStackTrace();
            AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, "Wrong Location format.It should be double");
        }
        return location;
    }

    /**
     * Stored as latitude,longitude so getLocation can split the two on the comma.
     */
    public void setLocation(String latitude, String longitude) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("location", latitude + "," + longitude);
        AdUtils.applyEditor(edit);
    }

    /**
     * Splits the locId,country,iso3 string from setCountry into a GeoLocation by position. For
     * example, 12,US,USA sets location id 12, country code US and three-letter code USA. Missing
     * trailing parts leave those fields unset, and extra parts are ignored.
     */
    public GeoLocation getCountry() {
        final String[] geolocationData = prefs.getString("country", "").split(",");
        final GeoLocation geolocationObject = new GeoLocation();

        for (int i = 0; i < geolocationData.length; i++) {
            switch (i) {
                case 0:
                    geolocationObject.setLocationId(geolocationData[0]);
                    break;
                case 1:
                    geolocationObject.setCountryCode(geolocationData[1]);
                    break;
                case 2:
                    geolocationObject.setCountryCode3(geolocationData[2]);
                    break;
            }
        }

        return geolocationObject;
    }

    /**
     * Values are joined with commas, so none may contain a comma or getCountry would misplace the
     * fields. A null argument is written as the text null by string concatenation.
     */
    public void setCountry(String locId, String country, String countryCodeISO3) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country", locId + "," + country + "," + countryCodeISO3);
        AdUtils.applyEditor(edit);
    }

    /**
     * Appends the id to the comma-separated list, adding a separator only when the list already
     * has entries. Ids must not contain commas, since getRandomDeviceIds splits on them, and
     * duplicates are not checked.
     */
    public void addRandomDeviceId(String id) {
        final StringBuffer raw = new StringBuffer(getRandomDeviceIdsRaw());
        if (TextUtils.isEmpty(raw)) {
            raw.append(id);
        } else {
            raw.append(",").append(id);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("random_device_ids", raw.toString());
        AdUtils.applyEditor(edit);
    }

    public String getRandomDeviceIdsRaw() {
        return prefs.getString("random_device_ids", "");
    }

    /**
     * Splits the stored list on commas; entries come back in the order addRandomDeviceId appended
     * them.
     */
    public String[] getRandomDeviceIds() {
        return prefs.getString("random_device_ids", "").split(",");
    }

    /**
     * Resets the list so that the next addRandomDeviceId starts it without a leading comma.
     */
    public void clearRandomDeviceIds() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("random_device_ids", "");
        AdUtils.applyEditor(edit);
    }

    public void setUseRandomDeviceIds(boolean shouldUse) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_random_device_ids", shouldUse);
        AdUtils.applyEditor(edit);
    }

    public boolean isUseRandomDeviceIds() {
        return prefs.getBoolean("use_random_device_ids", false);
    }

    /**
     * These three switches each default to false and are stored apart from the location, ip and
     * country values, whose setters write regardless of the switches.
     */
    public boolean isUseLocation() {
        return prefs.getBoolean("use_location", false);
    }

    public boolean isUseIp() {
        return prefs.getBoolean("use_ip", false);
    }

    public boolean isUseCountry() {
        return prefs.getBoolean("use_country", false);
    }

    public void setUseLocation(boolean useLocation) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_location", useLocation);
        AdUtils.applyEditor(edit);
    }

    public void setUseIp(boolean useIp) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_ip", useIp);
        AdUtils.applyEditor(edit);
    }

    public void setUseCountry(boolean useCountry) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_country", useCountry);
        AdUtils.applyEditor(edit);
    }

    public boolean isFastSupportScreen() {
        return prefs.getBoolean("fast_support_screen", false);
    }

    public void setFastSupportScreen(boolean fastSupportScreen) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("fast_support_screen", fastSupportScreen);
        AdUtils.applyEditor(edit);
    }

    public String getInneractiveClientId() {
        // Returns the string -1 when no client id has been stored.
        return prefs.getString("inneractive_client_id", "-1");
    }

    public void setInneractiveClientId(String clientId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("inneractive_client_id", clientId);
        AdUtils.applyEditor(edit);
    }

    /**
     * Reads persistentPrefs first, then falls back to the same key in prefs, then to 0. A value
     * written only to prefs is therefore still found until setLastVersionCode writes the
     * persistent copy.
     */
    public int getLastVersionCode() {
        return persistentPrefs.getInt("last_version_code",
                prefs.getInt("last_version_code", 0));
    }

    /**
     * Writes only to persistentPrefs, so clear() does not reset it.
     */
    public void setLastVersionCode(int lastVersionCode) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putInt("last_version_code", lastVersionCode);
        AdUtils.applyEditor(edit);
    }

    /**
     * Returns null both when nothing is stored and when the stored text fails to parse into an
     * AdConfig2. In the second case the JSONException is only printed.
     */
    public AdConfig2 getConnectParams() {
        String restored = prefs.getString("adsever_connect_params", null);
        if (restored == null) return null;
        AdConfig2 params = null;
        try {
            JSONObject json = new JSONObject(restored);
            params = new AdConfig2(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * connectParams must not be null, since getJson is called on it. The JSON text is stored under
     * the key getConnectParams reads.
     */
    public void setConnectParams(AdConfig2 connectParams) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("adsever_connect_params", connectParams.getJson());
        AdUtils.applyEditor(edit);
    }

    /**
     * Logged-event flags like this one live in persistentPrefs, so clear() does not reset them.
     */
    public boolean isRegistrationStartedEventLogged() {
        return persistentPrefs.getBoolean("registration_started_event_logged", false);
    }

    public void setRegistrationStartedEventLogged(boolean loggedFirst) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("registration_started_event_logged", loggedFirst);
        AdUtils.applyEditor(edit);
    }

    public boolean isSignupEventLogged() {
        return persistentPrefs.getBoolean("signup_event_logged", false);
    }

    public void setSignupEventLogged(boolean signupEventLogged) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("signup_event_logged", signupEventLogged);
        AdUtils.applyEditor(edit);
    }

    public boolean isHideAds() {
        return prefs.getBoolean("hide_ads", false);
    }

    public void setHideAds(boolean hideAds) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("hide_ads", hideAds);
        AdUtils.applyEditor(edit);
    }

    /**
     * Tells a stored false apart from no stored value, which isHideAds cannot do because both read
     * as false.
     */
    public boolean hasHideAdsSetting() {
        return prefs.contains("hide_ads");
    }

    public void setUserAgent(String userAgent) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putString("user_agent", userAgent);
        AdUtils.applyEditor(edit);
    }

    public String getUserAgent() {
        // Returns null until a user agent has been stored.
        return persistentPrefs.getString("user_agent", null);
    }

    public void setNexageSessionDepth(int depth) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("nexage_session_depth", depth);
        AdUtils.applyEditor(edit);
    }

    public int getNexageSessionDepth() {
        // Defaults to 1 rather than 0 when no depth has been stored.
        return prefs.getInt("nexage_session_depth", 1);
    }

    public void setNexageLastDisplayTime(long timestamp) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("nexage_last_display_time", timestamp);
        AdUtils.applyEditor(edit);
    }

    /**
     * Returns 0 until a display time has been stored.
     */
    public long getNexageLastDisplayTime() {
        return prefs.getLong("nexage_last_display_time", 0);
    }

    public boolean isLoginEventLogged() {
        return persistentPrefs.getBoolean("login_event_logged", false);
    }

    public void setLoginEventLogged(boolean loginEventLogged) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("login_event_logged", loginEventLogged);
        AdUtils.applyEditor(edit);
    }

    public boolean isActiveLogged() {
        return persistentPrefs.getBoolean("active_logged", false);
    }

    public void setActiveLogged(boolean activeLogged) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("active_logged", activeLogged);
        AdUtils.applyEditor(edit);
    }

    public boolean isFastFullscreenAd() {
        return prefs.getBoolean("fast_fullscreen_ad", false);
    }

    public void setFastFullscreenAd(boolean fastFullscreenAd) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("fast_fullscreen_ad", fastFullscreenAd);
        AdUtils.applyEditor(edit);
    }

    public void setAdHistoryLimit(int limit) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ad_history_limit", limit);
        AdUtils.applyEditor(edit);
    }

    public int getAdHistoryLimit() {
        // Defaults to 10 when no limit has been stored.
        return prefs.getInt("ad_history_limit", 10);
    }

    /**
     * The install and upgrade flags are kept in persistentPrefs, so clear() leaves them set.
     */
    public boolean isInstallLogged() {
        return persistentPrefs.getBoolean("install_logged", false);
    }

    public void setInstallLogged(boolean installLogged) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("install_logged", installLogged);
        AdUtils.applyEditor(edit);
    }

    public boolean isUpgradeLogged() {
        return persistentPrefs.getBoolean("upgrade_logged", false);
    }

    public void setUpgradeLogged(boolean upgradeLogged) {
        SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("upgrade_logged", upgradeLogged);
        AdUtils.applyEditor(edit);
    }

    public boolean isSaveAdImages() {
        return prefs.getBoolean("save_ad_images", false);
    }

    public void setSaveAdImages(boolean saveAdImages) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("save_ad_images", saveAdImages);
        AdUtils.applyEditor(edit);
    }

    /**
     * The key takes the waterfall type's toString value as a suffix, so each type keeps its own
     * flag.
     */
    public void setShouldRefreshAd(WaterfallType waterfallType, boolean shouldRefreshAd) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("should_refresh_ad_" + waterfallType, shouldRefreshAd);
        AdUtils.applyEditor(edit);
    }

    public boolean shouldRefreshAd(WaterfallType waterfallType) {
        return prefs.getBoolean("should_refresh_ad_" + waterfallType, false);
    }

    /**
     * Keyed per waterfall type like setShouldRefreshAd. This setter and isWaterfallInterrupted
     * must keep the same key spelling to see each other's value.
     */
    public void setWaterfallInterrupted(WaterfallType waterfallType, boolean isInterrupted) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("is_waterfall_intrerupted_" + waterfallType, isInterrupted);
        AdUtils.applyEditor(edit);
    }

    public boolean isWaterfallInterrupted(WaterfallType waterfallType) {
        return prefs.getBoolean("is_waterfall_intrerupted_" + waterfallType, false);
    }

    public boolean isFirstNativeFetch() {
        return prefs.getBoolean("first_native_fetch", false);
    }

    public void setFirstNativeFetch(boolean firstNativeFetch) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("first_native_fetch", firstNativeFetch);
        AdUtils.applyEditor(edit);
    }

    /**
     * Writes the same country_code_iso key as setCountryIso.
     */
    public void setCountryCodeIso(String countryCodeIso) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country_code_iso", countryCodeIso);
        AdUtils.applyEditor(edit);
    }

    /**
     * Defaults to US here and to USA in getCountryCodeIso3. These keys are separate from the
     * combined country string that setCountry writes.
     */
    public String getCountryCodeIso2() {
        return prefs.getString("country_code_iso2", "US");
    }

    public void setCountryCodeIso2(String countryCodeIso2) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country_code_iso2", countryCodeIso2);
        AdUtils.applyEditor(edit);

    }

    public String getCountryCodeIso3() {
        return prefs.getString("country_code_iso3", "USA");
    }

    public void setCountryCodeIso3(String countryCodeIso3) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country_code_iso3", countryCodeIso3);
        AdUtils.applyEditor(edit);
    }

    public void setCountryIso(String countryCodeIso) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("country_code_iso", countryCodeIso);
        AdUtils.applyEditor(edit);
    }

    /**
     * Returns a new mutable ArrayList on each call, empty when the key is missing or empty.
     * Callers can add or remove entries and then save the list with setUnfillAdList.
     */
    public List<String> getUnfillAdList(WaterfallType waterfallType) {
        final String unfillAdListString = prefs.getString("unfill_ad_list_" + waterfallType, null);
        if (!TextUtils.isEmpty(unfillAdListString)) {
            return new ArrayList<String>(Arrays.asList(unfillAdListString.split(",")));
        }
        return new ArrayList<String>();
    }

    public void clearUnfillAdList(WaterfallType waterfallType) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.remove("unfill_ad_list_" + waterfallType);
        AdUtils.applyEditor(edit);
    }

    /**
     * Joins the entries with commas, so an entry containing a comma would come back from
     * getUnfillAdList as two entries.
     */
    public void setUnfillAdList(WaterfallType waterfallType, List<String> adList) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("unfill_ad_list_" + waterfallType, TextUtils.join(",", adList));
        AdUtils.applyEditor(edit);
    }

    public boolean isEnableNativeAdFetch() {
        // Defaults to true, unlike most flags in this class.
        return prefs.getBoolean("enable_native_ad_fetch", true);
    }

    public void setEnableNativeAdFetch(boolean enableNativeAdFetch) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("enable_native_ad_fetch", enableNativeAdFetch);
        AdUtils.applyEditor(edit);
    }

    public void setNativeAdMinDisplayTime(long minDisplayTime) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("native_ad_min_display_time", minDisplayTime);
        AdUtils.applyEditor(edit);
    }

    public long getNativeAdMinDisplayTime() {
        return prefs.getLong("native_ad_min_display_time", 0);
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId) {
        final SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putString("google_advertising_id", googleAdvertisingId);
        AdUtils.applyEditor(edit);
    }

    /**
     * Returns an empty string when no id is stored, and logs a debug message in that case.
     */
    public String getGoogleAdvertisingId() {
        final String advertisingId = persistentPrefs.getString("google_advertising_id", "");
        if (TextUtils.isEmpty(advertisingId)) {
            AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK, "Google advertising id is not set.");
        }
        return advertisingId;
    }

    /**
     * Kept in persistentPrefs next to the advertising id, so clear() leaves both.
     */
    public void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) {
        final SharedPreferences.Editor edit = persistentPrefs.edit();
        edit.putBoolean("is_limit_ad_tracking_enabled", limitAdTrackingEnabled);
        AdUtils.applyEditor(edit);
    }

    public boolean isLimitAdTrackingEnabled() {
        return persistentPrefs.getBoolean("is_limit_ad_tracking_enabled", false);
    }

    public void setKeywordList(String keywordListJson) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("keyword_list", keywordListJson);
        AdUtils.applyEditor(edit);
    }

    /**
     * Splits the stored text on commas and returns null, not an empty list, when nothing is
     * stored. The list from Arrays.asList is fixed-size, so adding or removing entries throws.
     */
    public List<String> getKeywordList() {
        final String jsonList = prefs.getString("keyword_list", null);
        return TextUtils.isEmpty(jsonList) ? null : Arrays.asList(jsonList.split(","));
    }

    public void setKeywordUpdateTime(long keywordUpdateTime) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("keyword_update_time", keywordUpdateTime);
        AdUtils.applyEditor(edit);
    }

    /**
     * Returns 0 until an update time has been stored.
     */
    public long getKeywordUpdateTime() {
        return prefs.getLong("keyword_update_time", 0);
    }

    public void setKeywordSinceTime(String sinceId) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("keyword_since_time", sinceId);
        AdUtils.applyEditor(edit);
    }

    public String getKeywordSinceTime() {
        return prefs.getString("keyword_since_time", "");
    }

    /**
     * Keyed by the ad type's value, so each ad type holds one impression URL at a time;
     * clearVastImpressionUrl removes that entry.
     */
    public void setVastImpressionUrl(String vastImpressionUrl, AdView.AdType adType) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("vast_impression_url_" + adType.getValue(), vastImpressionUrl);
        AdUtils.applyEditor(edit);
    }

    public String getVastImpressionUrl(AdView.AdType adType) {
        return prefs.getString("vast_impression_url_" + adType.getValue(), "");
    }

    public void clearVastImpressionUrl(AdView.AdType adType) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.remove("vast_impression_url_" + adType.getValue());
        AdUtils.applyEditor(edit);
    }

    /**
     * The key uses the log area's toString value, so a change in that string makes settings stored
     * earlier unreachable.
     */
    public void setLogArea(AppLogger.LogArea logArea, boolean isEnabled) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("log_area_" + logArea.toString(), isEnabled);
        AdUtils.applyEditor(edit);
    }

    /**
     * Each log area counts as enabled when nothing has been stored for it.
     */
    public boolean isLogArea(AppLogger.LogArea logArea) {
        return prefs.getBoolean("log_area_" + logArea.toString(), true);
    }

    public void setLogClassAndMethod(boolean shouldLog) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("log_class_and_method", shouldLog);
        AdUtils.applyEditor(edit);
    }

    public boolean isLogClassAndMethod() {
        return prefs.getBoolean("log_class_and_method", false);
    }

    /**
     * Does nothing for a null location. Otherwise it writes the provider and both coordinates
     * through one editor, and narrowing the coordinates to float keeps only about seven
     * significant digits.
     */
    public void setCachedLocation(Location location) {
        if (location != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString("cached_location_provider", location.getProvider());
            edit.putFloat("cached_location_latitude", (float) location.getLatitude());
            edit.putFloat("cached_location_longitude", (float) location.getLongitude());
            AdUtils.applyEditor(edit);
        }
    }

    /**
     * Returns null until a location with a non-empty provider has been cached. The 41 and -91
     * fallbacks apply only if a coordinate key is missing while the provider key exists.
     */
    public Location getCachedLocation() {
        Location location = null;
        final String provider = prefs.getString("cached_location_provider", null);
        if (!TextUtils.isEmpty(provider)) {
            location = new Location(provider);
            location.setLatitude(prefs.getFloat("cached_location_latitude", 41f));
            location.setLongitude(prefs.getFloat("cached_location_longitude", -91f));
        }
        return location;
    }

    /**
     * Reads the JSON text stored for this ad type, or null when none is stored, and hands it to
     * CachedVast.fromJson.
     */
    public CachedVast getCachedVastInfo(AdView.AdType adType) {
        final String vastJson = prefs.getString("cached_vast_info_" + adType.getValue(), null);
        return CachedVast.fromJson(vastJson);
    }

    public void setCachedVastInfo(AdView.AdType adType, CachedVast vastInfo) {
        final SharedPreferences.Editor edit = prefs.edit();
        // A null vastInfo stores a null string, which SharedPreferences treats as removing the
        // key.
        edit.putString("cached_vast_info_" + adType.getValue(), vastInfo == null ? null : vastInfo.toJson().toString());
        AdUtils.applyEditor(edit);
    }
}
