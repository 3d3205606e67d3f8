/*
 * Builds a Nexage ad request with site, user agent, IP, position and MRAID flags, plus setters for
 * mode, device id, tracking, click trackers, version, demographics, country and location. A body
 * containing the NOAD status text is reported as not filled. Any other body becomes an AdResponse,
 * marked as MRAID when it mentions mraid.js.
 */
package app.ads;

import android.location.Location;
import android.os.Message;

import java.util.List;

public class NexageAdRequest2 extends StringAdRequest {

  public NexageAdRequest2(String dcn, String userAgent, String remoteAddr, String pos, boolean
          useStaticSize) {
    super(2015);
    url = "http://sampleapp.ads.example/adServe";
    addParam("dcn", dcn);
    addParam("ua", userAgent);
    addParam("ip", remoteAddr);
    addParam("pos", pos);
    addParam("p(format)", "mraid");
    addParam("mraid", "1");

    // With a static size, sd is fixed at 1. Otherwise the current session depth is sent, reset to
    // 0 once it exceeds 10, so a depth of 10 is sent as "10" and 11 as "0".
    if (useStaticSize) {
      addParam("sd", "1");
    } else {
      int sessionDepth = SessionDepthHelper.getSessionDepth();
      if (sessionDepth > 10) {
        sessionDepth = 0;
      }
      addParam("sd", "" + sessionDepth);
    }
    addParam("sdk", "sampleapp");
  }

  public void setTestMode(boolean test) {
    addParam("mode", test ? "test" : "live");
  }

  public void setDeviceId(String deviceId) {
    addParam("d(id24)", deviceId);
  }

  /**
   * Passing true sends ifatrk 0 and dnt 1, and false sends the reverse.
   */
  public void setTrackingEnabled(boolean enabled) {
    if (enabled) {
      addParam("ifatrk", "0");
      addParam("dnt", "1");
    } else {
      addParam("ifatrk", "1");
      addParam("dnt", "0");
    }
  }

  public void setClickTrackers(List<String> clickTrackers) {
    // Only the first four trackers are joined, so a list of six sends items 0 to 3.
    if (clickTrackers.size() > 4) {
      clickTrackers = clickTrackers.subList(0, 4);
    }
    addParam("cn", AdUtils.joinList(clickTrackers));
  }

  public void setVersion(String appVersion) {
    addParam("v", appVersion);
  }

  @Override
  public void setAge(int age) {
    addParam("u(age)", "" + age);
  }

  @Override
  public void setGender(int gender) {
    addParam("u(gender)", gender == 1 ? "M" : "F");
  }

  @Override
  public void setPostalCode(String zipCode) {
    addParam("u(zip)", zipCode);
  }

  public void setCountry(String country) {
    addParam("u(country)", country);
  }

  @Override
  public String getNotFilledMessage() {
    return "Nexage ad not filled.";
  }

  @Override
  public void setLocation(Location loc) {
    if (loc != null) {
      addParam("req(loc)", loc.getLatitude() + "," + loc.getLongitude());
    }
  }

  @Override
  protected void handleBody(String response, Message msg) throws RequestException {
    // This is a plain substring match that depends on the exact spacing shown.
    if (response.contains("\"status\": \"NOAD\"")) {
      throw new RequestException(getNotFilledMessage());
    } else {
      msg.obj = new AdResponse(this, response, response.contains("mraid.js"));
    }
  }

}
