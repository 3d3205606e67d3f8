/*
 * Requests a MoPub ad with its id, version and client IP as parameters. Location, udid and
 * do-not-track are held in fields and appended to the URL by appendParams. handleBody reads the
 * x-adtype, x-clickthrough and x-launchpage response headers. Only an HTML ad type yields an
 * AdResponse carrying the click and landing URLs; any other type throws as not filled. Postal
 * code, age and gender are accepted but have no effect.
 */
package app.ads;

import android.location.Location;
import android.os.Message;

import java.util.List;
import java.util.Map;

public class MoPubAdRequest extends StringAdRequest {

  private String udid;
  private String location;
  private int doNotTrack = 0;

  /**
   * Protected so subclasses can pass their own request id; the public constructor uses 2046.
   */
  protected MoPubAdRequest(int requestId, String adId, String externalIp) {
    super(requestId);
    url = "http://ads.mopub.com/m/ad";
    addParam("id", adId);
    addParam("v", "1");
    addParam("ip", externalIp);
  }

  public MoPubAdRequest(String adId, String externalIp) {
    this(2046, adId, externalIp);
  }

  public void setIdfa(String advertisingId) {
    // The "ifa:" prefix is put in front of the advertising id before it is appended to the URL as
    // udid.
    udid = "ifa:" +advertisingId;
  }

  @Override
  protected String appendParams(String baseUrl) {
    // The three values are added after the base parameters. For example, after setLocation at
    // 40.0,-74.0 and setIdfa("x"), the tail is "&ll=40.0,-74.0&udid=ifa:x&dnt=0".
    return super.appendParams(baseUrl) + "&ll=" +
            location + "&udid=" + udid + "&dnt=" + doNotTrack;
  }

  public void setContentType(int contentType) {
    addParam("ct", String.valueOf(contentType));
  }

  public void setDomain(String appStoreName, String appName) {
    addParam("dn", appStoreName + "," + appName);
  }

  public void setQuery(String query) {
    addParam("q", query);
  }

  @Override
  public String getNotFilledMessage() {
    return "MoPub ad not filled.";
  }

  @Override
  protected void handleBody(String body, Message msg) throws RequestException {
    Map<String, List<String>> map = connection.getResponseHeaders();

    String adType = "", clickThrough = "", landingPage = "";

    for (String key : map.keySet()) {
      // Only the first value of each header is logged and used below.
      AppLogger.getInstance().logDebug(getLogTag(), "MoPub " + key + ": " + map.get(key).get(0));
    }

    if (map.containsKey("x-adtype")) {
      adType = map.get("x-adtype").get(0);
    }

    if (map.containsKey("x-clickthrough")) {
      clickThrough = map.get("x-clickthrough").get(0);
    }

    if (map.containsKey("x-launchpage")) {
      landingPage = map.get("x-launchpage").get(0);
    }

    // Upper-casing makes the match ignore case, so "html" counts too. A missing x-adtype leaves
    // the empty string, which falls through to not filled.
    if (adType.toUpperCase().equals("HTML")) {
      AdResponse adResponse = new AdResponse(this, body);
      adResponse.setTrackingUrl(clickThrough);
      adResponse.setLandingUrl(landingPage);

      msg.obj = adResponse;
    } else {
      throw new RequestException(getNotFilledMessage());
    }
  }

  @Override
  public void setLocation(Location loc) {
    if (loc != null) {
      location = loc.getLatitude() + "," + loc.getLongitude();
    }
  }

  @Override
  public void setPostalCode(String postal) {
  }

  @Override
  public void setAge(int age) {

  }

  @Override
  public void setGender(int gender) {

  }

  public void setDoNotTrack(boolean b) {
    doNotTrack = b ? 1 : 0;
  }

}
