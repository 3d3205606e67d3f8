/*
 * Builds a JumpTap ad request from publisher, site, spot, client IP and user agent, plus optional
 * targeting setters. configure adds forwarding, ad-type and language headers. handleBody treats a
 * body that is wrapped wholly in an HTML comment as no fill and throws. Any other body becomes an
 * AdResponse, flagged as MRAID when it mentions mraid.js.
 */
package app.ads;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import java.util.Locale;

public class JumpTapAdRequest extends StringAdRequest {
  String clientIp;

  public JumpTapAdRequest(String site, String zone, String adtype, String ip, String ua) {
    super(2019);
    url = "http://a.jumptap.com/a/ads";
    addParam("pub", site);
    addParam("site", zone);
    addParam("spot", adtype);
    addParam("v", "v29");
    addParam("client-ip", ip);
    addParam("mt-mraid", "1");
    addParam("ua", ua);
    // Kept separately so configure can send the same address as the x-forwarded-for header.
    clientIp = ip;
  }

  @Override
  public void configure(HttpConnection2 connection) throws Throwable {
    super.configure(connection);
    connection.addHeader("x-forwarded-for", clientIp);
    connection.addHeader("xadtype", "mraid");
    connection.addHeader("Accept-Language", Locale.getDefault().getLanguage());
  }

  @Override
  public void setAge(int age) {
    addParam("mt-age", "" + age);
  }

  @Override
  protected void handleBody(String response, Message msg) throws RequestException {
    // A reply such as "<!-- none -->" matches both checks, so it is reported as not filled, with
    // the reply text appended to the message.
    if (response.startsWith("<!--") && response.endsWith("-->")) {
      throw new RequestException(getNotFilledMessage() + ": " + response);
    } else {
      msg.obj = new AdResponse(this, response, response.contains("mraid.js"));
    }
  }

  @Override
  public String getNotFilledMessage() {
    return "JumpTap ad not filled.";
  }

  @Override
  public void setGender(int gender) {
    // Any value other than 1, including 0, is sent as "f".
    addParam("mt-gender", gender == 1 ? "m" : "f");
  }

  @Override
  public void setLocation(Location loc) {
    if (loc != null) {
      addParam("ll", loc.getLatitude() + "," + loc.getLongitude());
    }
  }

  @Override
  public void setPostalCode(String postalCode) {
    addParam("pc", postalCode);
  }

  public void setAaid(String idfa) {
    addParam("aaid", idfa);
  }

  public void setLimitAdTracking(boolean limited) {
    // The flag is inverted: limited tracking sends "N", and unlimited sends "Y".
    if (limited) {
      addParam("idflag", "N");
    } else {
      addParam("idflag", "Y");
    }
  }

  public void setOperator(String carrierName) {
    if (!TextUtils.isEmpty(carrierName)) {
      addParam("operator", carrierName);
    }
  }

  public void setEmailHash(String email) {
    if (!TextUtils.isEmpty(email)) {
      addParam("email_sha1", CryptoHelper.sha1(email.trim().toLowerCase(Locale.ENGLISH)));
    }
  }

  public void setFirstNameHash(String firstName) {
    if (!TextUtils.isEmpty(firstName)) {
      addParam("jtxf", CryptoHelper.sha1(firstName.trim().toUpperCase(Locale.ENGLISH)));
    }
  }

  public void setLastNameHash(String lastName) {
    if (!TextUtils.isEmpty(lastName)) {
      addParam("jtxl", CryptoHelper.sha1(lastName.trim().toUpperCase(Locale.ENGLISH)));
    }
  }

}
