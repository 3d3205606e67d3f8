/*
 * Pairs an ad JSON object with its raw VAST XML and round-trips both through a JSON string under
 * the keys "adJSON" and "xmlResponse". fromJson returns null for empty input or when either key is
 * missing or malformed, so callers must check for null.
 */
package app.ads;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedVast {

  private JSONObject adJson;
  private String xmlResponse;

  public CachedVast(JSONObject adJson, String xmlResponse) {
    this.adJson = adJson;
    this.xmlResponse = xmlResponse;
  }

  public JSONObject getAdJson() {
    return adJson;
  }

  public String getXmlResponse() {
    return xmlResponse;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("adJSON", adJson);
      json.put("xmlResponse", xmlResponse);
    } catch (JSONException e) {
      // Errors are only printed, and the returned object may then lack one or both keys.
      e.printStackTrace();
    }
    return json;
  }

  public static CachedVast fromJson(String json) {
    CachedVast vastCache = null;
    try {
      if (!TextUtils.isEmpty(json)) {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject adJSON = jsonObject.getJSONObject("adJSON");
        String xmlResponse = jsonObject.getString("xmlResponse");
        vastCache = new CachedVast(adJSON, xmlResponse);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return vastCache;
  }
}
