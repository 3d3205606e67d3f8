/*
 * Reuses the MoPub request with id 2076 and native version parameters. It parses a JSON body into
 * one NativeAd holding icon, title, a text field, call-to-action label, click URL, and impression
 * and click trackers. JSON errors are rethrown as RequestException, so the caller sees a failed
 * request. Age and gender are merged into the shared "q" parameter.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubNativeAdRequest extends MoPubAdRequest {

  private String ageQuery, genderQuery;

  public MoPubNativeAdRequest(String adId, String externalIp) {
    super(2076, adId, externalIp);
    addParam("nsv", "2.1.1");
    addParam("tp", "sampleapp");
  }

  @Override
  protected void handleBody(String response, Message msg) throws RequestException {
    NativeAd nativeAd = null;
    try {
      JSONObject obj = new JSONObject(response);
      // The third field name is built at run time by decodeKey rather than written as a literal.
      nativeAd = new NativeAd(AdUtils.getString(obj, "iconimage"),
              AdUtils.getString(obj, "title"), AdUtils.getString(obj, decodeKey(0, 0, 0)));

      nativeAd.setButtonLabel(obj.optString("ctatext"));
      nativeAd.setClickUrl(AdUtils.getString(obj, "clk"));
      // getJSONArray throws when imptracker is absent, and the catch below turns that into
      // RequestException. An empty array is rejected separately just after.
      nativeAd.setImpressionUrls(AdUtils.toStringList(obj.getJSONArray("imptracker")));

      if (nativeAd.getImpressionUrls().size() == 0) {
        throw new RequestException("imptracker is empty");
      }

      // Only the single clktracker value goes into the click tracking list.
      List<String> clickUrls = new ArrayList<String>();
      clickUrls.add(AdUtils.getString(obj, "clktracker"));
      nativeAd.setClickTrackingUrls(clickUrls);

    } catch (JSONException e) {
      e.printStackTrace();
      throw new RequestException(e.getMessage());
    }

    msg.obj = nativeAd;
  }

  @Override
  public String getNotFilledMessage() {
    return "MoPub native ad not filled.";
  }

  @Override
  public void setPostalCode(String s) {
  }

  @Override
  public void setGender(int gender) {
    // Gender 1 gives "m_gender:m"; every other value gives "m_gender:f".
    genderQuery = "m_gender:" + (gender == 1 ? "m" : "f");
    updateQuery();
  }

  /**
   * Rebuilds q from whichever parts are set, so the later of setAge and setGender writes a value
   * holding both. For example, age 30 and gender 1 give "m_age:30,m_gender:m" in either call
   * order.
   */
  private void updateQuery() {
    String query = null;
    if (ageQuery != null) {
      if (genderQuery != null) {
        query = ageQuery + "," + genderQuery;
      } else {
        query = ageQuery;
      }
    } else {
      query = genderQuery;
    }
    if (query != null) {
      addParam("q", query);
    }
  }

  @Override
  public void setAge(int age) {
    ageQuery = "m_age:" + age;
    updateQuery();
  }

  public void setCountryName(String countryName) {
    if (!TextUtils.isEmpty(countryName)) {
      addParam("cn", countryName);
    }
  }

  public void setDevice(String manufacturer, String model) {
    addParam("dev", manufacturer + "," + model);
  }

  public void setMncMcc(Pair<Integer, Integer> p){
    if (p != null) {
      // Pair.first is sent as mcc and Pair.second as mnc.
      addParam("mnc", String.valueOf(p.second));
      addParam("mcc", String.valueOf(p.first));
    }
  }

  // Builds a string from the running differences stored in keyBytes.
  private static String decodeKey(int valueShift, int indexShift, int lengthShift) {
    // Each byte after the first is the previous byte plus 2 minus the next key byte. With all
    // shifts 0 it writes four bytes and reads keyBytes indexes 4 to 6. new String(bytes, 0) uses
    // each byte as the low eight bits of a char whose high byte is zero.
    int i = 0;
    int b = 116 - valueShift * 3;
    int length = 4 - lengthShift * 2;
    byte[] key = keyBytes;
    int p = 3 - indexShift * 3;
    byte[] skeleton = new byte[length];
    int l = length - 1;
    if (key == null) {
      b = p + -l + 2;
    }
    while (true) {
      skeleton[i] = (byte) b;
      p++;
      if (i == l) {
        return new String(skeleton, 0);
      }
      byte k = key[p];
      i++;
      b = b + -k + 2;
    }
  }

  private static final byte[] keyBytes = {53, -79, 71, 107, 17, -17, 6};
  private static int padding = 152;
  
}
