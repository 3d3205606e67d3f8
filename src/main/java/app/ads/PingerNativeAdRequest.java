/*
 * Requests native ads from the URL supplied by AdManager, sending type, language and optional
 * screen name, network ids, multi flag and advertising id as parameters. When the response holds a
 * result array, parseAds turns each entry into an AdRequest2 and stops at the first NoAd entry.
 * The list, wrapped in AdListHolder, becomes msg.obj, or null when no ads were parsed. The raw
 * array is also cached per ad type when caching is on. Any other response goes to the parent's
 * dispatchResult.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingerNativeAdRequest extends JsonAdRequest {

  private AdView.AdType adType;
  private boolean cacheResponses;
  private String adRequestType;

  public PingerNativeAdRequest(AdView.AdType adType, String adId, boolean cacheResponse) {
    super(2078);
    this.adType = adType;
    this.adRequestType = adId;
    this.cacheResponses = cacheResponse;
    addParam("type", adId);
    addParam("lang", Locale.getDefault().getLanguage());
  }

  public void setScreenName(String screenName) {
    addParam("screenName", screenName);
  }

  public void setNetworkIds(Set<String> nativeNetworks, Set<String> interstitialNetworks) {
    // The two sets are merged, so a network listed in both is sent once, and the joined order
    // follows the HashSet. If both sets are empty, adn is not sent.
    Set<String> set = new HashSet<String>();
    set.addAll(nativeNetworks);
    set.addAll(interstitialNetworks);
    if (set.size() > 0) {
      addParam("adn", TextUtils.join(",", set));
    }
  }

  public void setMultiEnabled(boolean bidderIdsEncodedInClickUrl) {
    // Passing true sends "1" and false sends "0".
    addParam("useMulti", "" + (bidderIdsEncodedInClickUrl ? 1 : 0));
  }

  public void setIdfa(String advertisingId) {
    addParam("idfa", advertisingId);
  }

  @Override
  protected AppLogger.LogArea getLogTag() {
    return AppLogger.toLogArea(adType);
  }

  @Override
  protected String getRestMethod() {
    return "GET";
  }

  @Override
  protected int getAuthLevel() {
    return 1;
  }

  @Override
  protected JSONObject buildPayload() {
    return null;
  }

  @Override
  protected void parseResult(JSONObject response, Message msg) {

  }

  /**
   * Entries with an empty or missing adId are skipped without stopping the loop. An adId of "NoAd"
   * ends parsing, and later entries are dropped. A missing src throws JSONException.
   */
  public static List<AdRequest2> parseAds(AdView.AdType adType, JSONArray result) throws JSONException {
    List<AdRequest2> ads = new ArrayList<AdRequest2>();

    for (int i = 0; i < result.length(); i++) {
      JSONObject jsonObject = result.getJSONObject(i);
      String clickUrl = jsonObject.optString("adId");
      if (!TextUtils.isEmpty(clickUrl)) {
        if (clickUrl.equals("NoAd")) {
          break;
        }
        String source = jsonObject.getString("src");
        // The source "inline" is mapped to the network name "pinger" before the type lookup.
        if ("inline".equals(source)) source = "pinger";

        AdRequest2 ad = new AdRequest2(AdNetworkType.parseAdNetworkType(source));
        ad.setRawJson(jsonObject);
        ad.setSessionId(jsonObject.optString("trackid"));
        ad.setAdId(jsonObject.optString("inaButtonLabel"));
        ad.setAdText(jsonObject.optString("inaSponsoredLabel"));
        ad.setClickUrl(clickUrl);

        switch (adType) {
          case NATIVE_AD:
            // Native ads default to a 10 s timeout and 3600 s minimum display, both converted to
            // milliseconds, so a timeout of 2.5 becomes 2500. Other ad types default to 4 s and 15
            // s.
            ad.setFetchTime(Math.round(jsonObject.optDouble("timeout", 10.0) * 1000));
            ad.setLoadTime(jsonObject.optLong("minDisplayTime", 3600) * 1000L);
            InaType inaType = InaType.parseInaType(jsonObject.optString("natType"));
            String name, iconUrl, text;

            // The condition needs a known natType plus inaName, inaPictURL and inaText, and also
            // inaStoreAppId for install ads or linkurl for story ads. When any of these is
            // missing, the ad is still added, but without native content.
            if (inaType != null && jsonObject.has("inaName") && jsonObject.has("inaPictURL")
                    && jsonObject.has("inaText")
                    && (jsonObject.has("inaName") &&
                    jsonObject.has("inaPictURL") &&
                    jsonObject.has("inaText") &&
                    (inaType == InaType.INSTALL ? jsonObject.has("inaStoreAppId") :
                            jsonObject.has("linkurl"))
            )) {
              iconUrl = jsonObject.getString("inaPictURL");
              name = jsonObject.getString("inaName");
              text = jsonObject.getString("inaText");

              NativeAd nativeAd = new NativeAd(iconUrl, name, text);
              nativeAd.setButtonLabel(jsonObject.optString("inaButtonLabel"));
              nativeAd.setSponsorLabel(jsonObject.optString("inaSponsoredLabel"));
              if (inaType == InaType.INSTALL) {
                // Install ads link to the Play Store details page for the given app id.
                nativeAd.setClickUrl("https://play.google.com/store/apps/details?id="
                        + jsonObject.getString("inaStoreAppId"));
              } else {
                nativeAd.setClickUrl(jsonObject.getString("linkurl"));
              }
              ad.setSizeInfo(nativeAd);
            }
            break;
          default:
            ad.setFetchTime(Math.round(jsonObject.optDouble("timeout", 4.0) * 1000));
            ad.setLoadTime(jsonObject.optLong("minDisplayTime", 15) * 1000L);
            break;
        }
        ads.add(ad);
      }
    }
    return ads;
  }

  protected void handleAdList(JSONArray result, Message msg) throws JSONException {
    List<AdRequest2> ads = parseAds(adType, result);
    if (cacheResponses) {
      // The raw array is saved even when it parses to no ads.
      GetAdResponseCache.getInstance().saveResponse(adType, result);
    }
    // An empty list yields null rather than an empty holder.
    msg.obj = ads.size() == 0 ? null : new AdListHolder(ads);
  }

  @Override
  protected void dispatchResult(JSONObject json, Message msg) throws JSONException {
    // Only an array under "result" takes this path; an object or a missing key falls through.
    if (json.has("result") && json.get("result") instanceof JSONArray) {
      handleAdList(json.getJSONArray("result"), msg);
    } else {
      super.dispatchResult(json, msg);
    }
  }

  /**
   * A non-static inner class, so each holder keeps a reference to the request that created it.
   */
  public class AdListHolder {
    private List<AdRequest2> ads;

    public AdListHolder(List<AdRequest2> ads) {
      this.ads = ads;
    }

    public List<AdRequest2> getAds() {
      return ads;
    }
  }

  @Override
  protected String getUrl() {
    return AdManager.getInstance().getRequestId();
  }

  enum InaType {
    INSTALL("inboxApp"),
    STORY("inboxBrand");

    private String type;

    InaType(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }

    /**
     * Matching ignores case, so "INBOXAPP" gives INSTALL; unknown or empty strings give null.
     */
    public static InaType parseInaType(String type) {
      for (InaType e : InaType.values()) {
        if (e.getType().equalsIgnoreCase(type)) {
          return e;
        }
      }
      return null;
    }
  }
}
