/*
 * Builds a Rubicon ad request against the staged or production server, chosen by the sandbox flag,
 * with user agent, account, site and zone ids and fixed device parameters. Setters add app, size,
 * device, display and location details. configure adds a Basic Authorization header whose
 * credentials also depend on sandbox, plus a fixed User-Agent. handleBody wraps the script of the
 * first entry in ads in an AdResponse, and any JSON failure is reported as not filled.
 */
package app.ads;

import android.location.Location;
import android.os.Message;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RubiconAdRequest extends StringAdRequest {

  /**
   * Read again in configure to pick the credentials, so it must match the URL chosen in the
   * constructor.
   */
  private boolean sandbox;

  public RubiconAdRequest(String accountId, String siteId, String zoneId, String userAgent, boolean sandbox) {
    super(2084);
    this.sandbox = sandbox;
    this.url = sandbox ? "http://staged-by.rubiconproject.com/a/api/server.html" :
            "http://optimized-by.rubiconproject.com/a/api/server.html";
    addParam("ua", userAgent);
    addParam("account_id", accountId);
    addParam("site_id", siteId);
    addParam("zone_id", zoneId);
    addParam("device.dpid_type", "gaid");
    addParam("device.os", "Android");
    addParam("screen_density", "0");
    addParam("accept.apis", "3");
  }

  @Override
  protected String getNotFilledMessage() {
    return "Rubicon ad not filled.";
  }

  public void setAppBundle(String bundleId) {
    addParam("app.bundle", bundleId);
  }

  public void setSizeId(String sizeId) {
    addParam("size_id", sizeId);
  }

  public void setIp(String s) {
    addParam("ip", s);
  }

  public void setDeviceId(String s) {
    addParam("device.dpid", s);
    // The raw id is sent together with its SHA-1 and MD5 hashes.
    addParam("device.dpidsha1", CryptoHelper.sha1(s));
    addParam("device.dpidmd5", CryptoHelper.md5(s));
  }

  public void setIabVersion(String s) {
    addParam("v.iab", s);
  }

  public void setDisplay(boolean b) {
    addParam("display", b ? "1" : "0");
  }

  public void setDeviceMake(String s) {
    addParam("device.make", s);
  }

  public void setDeviceModel(String s) {
    addParam("device.model", s);
  }

  public void setOsVersion(String s) {
    addParam("device.osv", s);
  }

  public void setConnectionType(String wifi) {
    addParam("device.connectiontype", wifi);
  }

  public void setScreenResolution(int width, int height) {
    addParam("screen_res", width + "x" + height);
  }

  @Override
  public void configure(HttpConnection2 connection) throws Throwable {
    super.configure(connection);
    connection.addHeader("Authorization", "Basic " + Base64.encodeToString(sandbox ?
            "test:api".getBytes() : "YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.DEFAULT));
    connection.addHeader("User-Agent", "sampleapp/13.5");
  }

  @Override
  protected void handleBody(String response, Message msg) throws RequestException {
    try {
      JSONObject object = new JSONObject(response);
      // getJSONObject(0) throws on an empty ads array, and the catch below reports that as not
      // filled.
      String body = AdUtils.getString(object.getJSONArray("ads").getJSONObject(0), "script");
      msg.obj = new AdResponse(this, body, body.contains("mraid.js"));
    } catch (JSONException e) {
      throw new RequestException("Rubicon ad not filled.");
    }
  }

  @Override
  public void setLocation(Location location) {
    // Requires a non-null location, and geo.type and geo.consent are always sent as 1.
    addParam("geo.latitude", String.valueOf(location.getLatitude()));
    addParam("geo.longitude", String.valueOf(location.getLongitude()));
    addParam("geo.type", "1");
    addParam("geo.consent", "1");
  }

  @Override
  public void setAge(int age) {
    addParam("v.age", String.valueOf(age));
  }

  @Override
  public void setGender(int gender) {
    // Gender 1 maps to "m" and 2 to "f"; any other value sends an empty gender.
    switch (gender){
      case 1:
        addParam("v.gender", "m");
        break;
      case 2:
        addParam("v.gender", "f");
        break;
      default:
        addParam("v.gender", "");
    }
  }

  @Override
  public void setPostalCode(String postalCode) {

  }

}
