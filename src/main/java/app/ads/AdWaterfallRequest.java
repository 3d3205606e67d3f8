/*
 * Builds a GET request for an ordered list of ad sources and turns the server's reply into
 * AdNetwork objects. Callers set query parameters through the setters before sending.
 * dispatchResult, overriding the base request, turns the result into a JSONArray and passes it to
 * handleAds. handleAds runs parseAds, which calls parseAd for each entry and may insert one cached
 * VAST ad ahead of the first VAST entry; it then saves the raw array per ad type and stores an
 * AdListResult or null in the message. The adType and context fields drive logging, caching and
 * the screen name that parseAd receives.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWaterfallRequest extends AuthRequest {
    private String type;
    /**
     * context is never sent as a parameter; handleAds passes it to parseAds as the screen name,
     * which house ads then use as their creative id.
     */
    private String context;
    /**
     * Stays null unless setAdType is called, and then handleAds skips saving the response to
     * GetAdResponseCache.
     */
    private AdView.AdType adType;

    public AdWaterfallRequest(final String type) {
        super(2005);
        this.type = type;
        addParam("type", type);
        // The device's default language code, for example "en", is sent with every request.
        addParam("lang", Locale.getDefault().getLanguage());
    }

    public String getType() {
        return type;
    }

    public String getContext() {
        return context;
    }

    public void setScreenName(String screenName) {
        addParam("screenName", screenName);
    }

    public void setAdType(final AdView.AdType adType) {
        this.adType = adType;
    }

    /**
     * Both sets go into one HashSet, so a name found in both is sent once: {a,b} and {b,c} give
     * three names joined by commas in HashSet order, which is unspecified. If both sets are empty,
     * no adn parameter is added.
     */
    public void setAdNetworks(final Set<String> waterfalls, final Set<String> adNetworks) {
        final Set<String> networks = new HashSet<String>();
        networks.addAll(waterfalls);
        networks.addAll(adNetworks);
        if (networks.size() > 0) {
            addParam("adn", TextUtils.join(",", networks));
        }
    }

    public void setUseMulti(boolean useMulti) {
        // The flag is sent as "1" or "0", not as "true" or "false".
        addParam("useMulti", String.valueOf(useMulti ? 1 : 0));
    }

    public void setIdfa(final String idfa) {
        addParam("idfa", idfa);
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildPayload() {
        return null;
    }

    @Override
    protected int getAuthLevel() {
        return 1;
    }

    @Override
    protected void parseResult(JSONObject params, Message msg) {

    }

    @Override
    protected AppLogger.LogArea getLogTag() {
        return AppLogger.toLogArea(adType);
    }

    public void setContext(final String context) {
        this.context = context;
    }

    public static class AdListResult {
        private List<AdNetwork> ads;

        public AdListResult(List<AdNetwork> ads) {
            this.ads = ads;
        }

        public List<AdNetwork> getAds() {
            return ads;
        }
    }

    /**
     * Returns null for an entry with no adId, for an adId of "NoAd", or for an inline or pinger
     * entry that lacks linkurl or imgurl. Throws JSONException when src is missing or names no
     * known source, which aborts parseAds for the whole list.
     */
    public static AdNetwork parseAd(final JSONObject adJson, String screenName) throws JSONException {
        AdNetwork adNetwork;
        final String adId = adJson.optString("adId");
        final AdPreferences preferences = AdPreferences.getInstance();
        final String user = preferences.getAdNetwork();
        // Read with getString, so a missing src throws before the adId checks run.
        String src = adJson.getString("src");
        final String type = adJson.optString("type");
        final AdView.AdType adType = AdView.AdType.parseAdType(type);

        AppLogger.getInstance().logDebug(adType, "Ad Response: " + adJson);

        if (TextUtils.isEmpty(adId)) {
            return null;
        } else if (adId.equals("NoAd")) {
            return null;
        }

        String trackId = "";
        // The server's src and trackid are used only when the stored ad network preference is
        // "none" or the entry's type is "default". Otherwise src is replaced by the preference and
        // trackId stays empty, so the networks below are built with an empty track id.
        if (user.equals("none") || type.equals("default")) {
            trackId = adJson.optString("trackid");
        } else {
            src = user;
        }

        if (src.equals("inline") || src.equals("pinger")) {
            if (TextUtils.isEmpty(adJson.optString("linkurl")) ||
                    TextUtils.isEmpty(adJson.optString("imgurl"))) {
                AppLogger.getInstance().logDebug(adType, src + " is missing link url or image url. Ad type: " + type);
                return null;
            }
            final String url = adJson.getString("linkurl");
            final String imgUrl = adJson.getString("imgurl");
            final ImageRequest imgReq = new ImageRequest(imgUrl);
            // The house ad takes the screen name passed in as its creative id.
            adNetwork = new HouseAdNetwork(url, imgReq);
            ((HouseAdNetwork) adNetwork).setCreativeId(screenName);
        } else if (src.equals("millennial")) {
            adNetwork = new MillennialAdNetwork(trackId);
        } else if (src.equals("att")) {
            adNetwork = new AttAdNetwork(trackId);
        } else if (src.equals("nexage")) {
            adNetwork = new NexageAdNetwork(trackId);
        } else if (src.equals("nexageperformance")) {
            adNetwork = new NexagePerformanceAdNetwork(trackId);
        } else if (src.equals("vastnexage")) {
            adNetwork = new VastNexageAdNetwork(trackId);
        } else if (src.equals("inmobi")) {
            adNetwork = new InMobiAdNetwork(trackId);
        } else if (src.equals("jumptap")) {
            adNetwork = new JumptapAdNetwork(trackId);
        } else if (src.equals("smaato")) {
            adNetwork = new SmaatoAdapter(trackId);
        } else if (src.equals("smaatopremium")) {
            adNetwork = new SmaatoPremiumAdapter(trackId);
        } else if (src.equals("millennialPerformance")) {
            adNetwork = new MillennialPerformanceAdNetwork(trackId);
        } else if (src.equals("aiMatch")) {
            adNetwork = new AiMatchAdNetwork(trackId);
        } else if (src.equals("vastaimatch")) {
            adNetwork = new VastAiMatchAdNetwork(trackId);
        } else if (src.equals("mopub")) {
            adNetwork = new MopubAdNetwork(trackId);
        } else if (src.equals("tapjoy")) {
            adNetwork = new TapjoyAdapter();
        } else if (src.equals("verve")) {
            adNetwork = new VerveAdNetwork(trackId);
        } else if (src.equals("inneractive")) {
            adNetwork = new InneractiveAdNetwork(trackId);
        } else if (src.equals("openx")) {
            adNetwork = new OpenXAdNetwork(trackId);
        } else if (src.equals("adcolony")) {
            adNetwork = new AdColonyAdNetwork(trackId);
        } else if (src.equals("amazon")) {
            adNetwork = new AmazonAdNetwork(trackId);
        } else if (src.equals("googleAdExchange")) {
            adNetwork = new GoogleAdExchangeAdNetwork(trackId);
        } else if (src.equals("Rubicon")) {
            adNetwork = new RubiconAdapter(trackId);
        } else if (src.equals("adcolony")) {
            adNetwork = new AdColonyAdNetwork(trackId);
        } else if (src.equals("flurry")) {
            adNetwork = new FlurryAdNetwork(trackId);
        } else {
            // An unknown src ends parsing of the whole list in parseAds, not just of this entry.
            throw new JSONException("Unknown source !");
        }

        // add all additional parameters
        try {
            if (!TextUtils.isEmpty(adJson.optString("adId"))) {
                adNetwork.setPlacement(adJson.getString("adId"));
            }
            // minDisplayTime is in seconds and is converted to milliseconds, so "5" gives 5000. A
            // non-numeric value makes getLong throw JSONException, which the catch below does not
            // handle.
            if (!TextUtils.isEmpty(adJson.optString("minDisplayTime"))) {
                adNetwork.setExpiryTime(adJson.getLong("minDisplayTime") * 1000);
            }
            if (!TextUtils.isEmpty(adJson.optString("timeout"))) {
                // timeout may hold fractional seconds: 2.5 becomes 2500 ms after the cast to long.
                adNetwork.setDisplayDuration((long) (adJson.getDouble("timeout") * 1000));
            }
            if (!TextUtils.isEmpty(type)) {
                adNetwork.setAdFormat(type);
            }

            // optString yields an empty string when inaButtonLabel is absent, so setAppKey never
            // receives null.
            adNetwork.setAppKey(adJson.optString("inaButtonLabel"));

        } catch (final IllegalArgumentException ex) {
            // Only IllegalArgumentException from the setters is caught. It is logged, and the ad
            // is still returned with whatever parameters were set before the failure.
            AppLogger.getInstance().logError(adType, ex.toString());
        }
        return adNetwork;
    }

    public static List<AdNetwork> parseAds(final JSONArray adsList, AdView.AdType adType, String screeName) throws JSONException {
        final List<AdNetwork> adNetworks = new ArrayList<AdNetwork>();
        // The cached VAST entry for this ad type, or null; it is used at most once per call.
        Pair cachedVast = VastCache.getCachedVast(adType);

        for (int i = 0; i < adsList.length(); i++) {
            final JSONObject adJson = adsList.getJSONObject(i);
            final AdNetwork ad = parseAd(adJson, screeName);

            if (ad != null) {
                // At the first VAST ad in the list, the cached VAST ad is parsed and added just
                // before it, and cachedVast is cleared so later VAST ads are added plainly. For
                // example, entries [banner, vastA, vastB] with a cache present give [banner,
                // cached, vastA, vastB].
                if (ad.isVast() && cachedVast != null) {
                    JSONObject cachedJson = ((CachedVast) cachedVast.second).getAdJson();
                    AdNetwork adCachedNetwork = parseAd(cachedJson, screeName);
                    if (adCachedNetwork != null) {
                        AppLogger.getInstance().logDebug(adType, "Found cached ad vast ad and inserted it before the first vast ad in waterfall");
                        adCachedNetwork.setExtra(cachedVast);
                        adNetworks.add(adCachedNetwork);
                    }
                    else {
                        // If the cached JSON no longer parses into an ad, nothing is inserted and
                        // VastCache.cacheVast is called for this ad type instead.
                        VastCache.cacheVast(adType);
                    }
                    cachedVast = null;
                }

                adNetworks.add(ad);
            }
        }

        return adNetworks;
    }

    protected void handleAds(final JSONArray adsList, Message msg) throws JSONException {
        List<AdNetwork> adNetworks = parseAds(adsList, adType, context);

        if (adType != null) {
            GetAdResponseCache.getInstance().saveResponse(adType, adsList);
        }

        // An empty parse result is reported as a null msg.obj rather than an empty AdListResult.
        msg.obj = adNetworks.size() == 0 ? null : new AdListResult(adNetworks);
    }

    @Override
    protected void dispatchResult(final JSONObject params, Message msg) throws JSONException {
        if (params.has("result")) {
            JSONArray adsList;

            // A single result object is wrapped in a one-element array so handleAds always
            // receives an array.
            if (params.get("result") instanceof JSONArray) {
                adsList = params.getJSONArray("result");
            } else {
                adsList = new JSONArray();
                adsList.put(params.get("result"));
            }

            handleAds(adsList, msg);
        } else if (params.has("sysError")) {
            handleSysError(params, msg);
        } else {
            handleUserError(params, msg);
        }
    }

    @Override
    protected String getUrl() {
        return AdManager.getInstance().getRequestId();
    }
}
