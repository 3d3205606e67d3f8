/*
 * Reuses InMobiAdRequest's JSON POST with a top position and a native response format, and turns
 * the reply into a NativeAd. adSize is not set, so it is left out of the request body. handleBody
 * reads the first ad, Base64-decodes its pubContent into a second JSON document and fills the
 * NativeAd from that document. It uses a media-list layout when screenshots are present and a
 * button-and-link layout otherwise.
 */
package app.ads;

import android.os.Message;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdRequest extends InMobiAdRequest {

    public NativeAdRequest(String siteId, String ip, final String userAgent) {
        super(2082, siteId, ip, userAgent);

        position = "top";
        responseFormat = "native";
    }

    @Override
    protected void handleBody(final String body, Message msg) throws RequestException {
        try {
            final JSONObject json = new JSONObject(body);
            final JSONArray adsArray = json.getJSONArray("ads");
            // Only the first ad is used; an empty array throws here and ends up as a
            // RequestException.
            final JSONObject adJson = (JSONObject) adsArray.get(0);
            final String pubContentEncoded = AdUtils.getString(adJson, "pubContent");
            // Flag 0 is Base64.DEFAULT, and the decoded bytes become a String in the platform's
            // default charset.
            final String pubContent = new String(Base64.decode(pubContentEncoded, 0));
            final String contextCode = AdUtils.getString(adJson, "contextCode");
            final String namespace = AdUtils.getString(adJson, "namespace");
            AppLogger.getInstance().logDebug(AppLogger.LogArea.INA, MessageLabels.eventName(getWhat()) + " Response Body - decoded pubContent: " + pubContent);

            final JSONObject contentJson = new JSONObject(pubContent);
            // icon is required, while screenshots is optional; whether screenshots is present
            // selects the layout below.
            final JSONObject iconJson = contentJson.getJSONObject("icon");
            final JSONObject screenshotJson = contentJson.optJSONObject("screenshots");
            final NativeAd nativeAd = new NativeAd(AdUtils.getString(iconJson, "url"), AdUtils.getString(contentJson, "title"),
                    AdUtils.getString(contentJson, "description"));
            final JSONObject extraContentJson = new JSONObject();
            // namespace and contextCode are kept together as a JSON string in the ad's extra
            // content.
            extraContentJson.put("namespace", namespace);
            extraContentJson.put("content", contextCode);

            nativeAd.setExtraContent(extraContentJson.toString());
            if (screenshotJson != null) {
                nativeAd.setMediaPageIcon(nativeAd.getIcon());
                nativeAd.setMediaPageTitle(nativeAd.getName());
                // The media list holds two records, both with landingURL as their ad id: a
                // screenshot image and a text item with the description.
                final AdRequestRecord screenShot = new AdRequestRecord(null, AdUtils.getString(screenshotJson, "url"));
                screenShot.setAdId(AdUtils.getString(contentJson, "landingURL"));
                final AdRequestRecord textItem = new AdRequestRecord(AdUtils.getString(contentJson, "description"), null);
                textItem.setAdId(AdUtils.getString(contentJson, "landingURL"));
                final List<AdRequestRecord> list = new ArrayList<AdRequestRecord>();
                list.add(screenShot);
                list.add(textItem);

                nativeAd.setMediaList(list);
            } else {
                nativeAd.setButtonLabel(AdUtils.getString(contentJson, "cta"));
                nativeAd.setClickUrl(AdUtils.getString(contentJson, "landingURL"));
            }

            msg.obj = nativeAd;

        } catch (final Exception e) {
            // Any failure, including a missing key or invalid Base64, is rethrown as
            // RequestException.
            throw new RequestException(e);
        }
    }

    @Override
    protected String getNoFillMessage() {
        return "InMobi native ad not filled.";
    }
}
