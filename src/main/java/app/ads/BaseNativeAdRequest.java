/*
 * Base for JSON ad requests that fetch native ads. It makes each request use method "GET" with
 * priority 1 and auth level 1, sends no payload, and takes its log area from the ad type. A
 * response carrying a "success" key goes to parseResult, which subclasses override; any other
 * response goes to handleFailure.
 */
package app.ads;

import android.os.Message;

import com.galvidex.adlib.ui.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNativeAdRequest extends JsonAdRequest {

  protected AdView.AdType adType;
  protected AdManager config;

  /**
   * Only subclasses call this constructor, and it also caches the AdManager singleton in config.
   */
  protected BaseNativeAdRequest(int execCode) {
    super(execCode);
    setPriority(1);
    config = AdManager.getInstance();
  }

  /**
   * adType must be non-null here, because its value is read to fill the screenName parameter.
   */
  protected BaseNativeAdRequest(String getNativeAdsMethod, AdView.AdType adType, String adId, int requestCode) {
    this(requestCode);
    this.adType = adType;
    addParam("adn", getNativeAdsMethod);
    addParam("screenName", adType.getValue());
    addParam("adId", adId);
  }

  @Override
  protected AppLogger.LogArea getLogTag() {
    return AppLogger.toLogArea(adType);
  }

  @Override
  protected JSONObject buildPayload() {
    return null;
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
  protected void parseResult(JSONObject response, Message msg) {

  }

  @Override
  protected void dispatchResult(JSONObject json, Message msg) throws JSONException {
    if (json.has("success")) {
      parseResult(json, msg);
    } else {
      handleFailure(json, msg);
    }
  }

}
