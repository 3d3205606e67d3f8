/*
 * HTML ad that can be written to and read back from a JSONObject. toJson stores the fields,
 * writing the expiration time as an ISO date-time string. fromJson reads the fields back, turns
 * the date through AdUtils.parseDate and rebuilds the ad with the constructor.
 */
package app.ads;

import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlAd implements Validatable<HtmlAd> {

    /**
     * Because the constructor maps 0 to -1, a display count set to 0 through setDisplayCount is
     * written as 0 by toJson and comes back as -1 from fromJson.
     */
    public HtmlAd(String mosId, int displayCount, Long expirationDate, String contentHtml, int width, int height) {
        setMosId(mosId);
        // a display count of 0 is stored as -1
        this.displayCount = (displayCount == 0) ? -1 : displayCount;
        this.expirationDate = expirationDate;
        this.contentHtml = contentHtml;
        this.width = width;
        this.height = height;
    }

    private String mosId;

    private int displayCount;

    private Long expirationDate;

    private String contentHtml;

    private int width;

    private int height;


    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("mosId", getMosId());
        object.put("displayCount", displayCount);
        // A null expiration is passed to put with a null value, which in org.json removes the key
        // instead of storing it. fromJson then finds no key and yields a null expiration again.
        object.put("expirationDate", expirationDate != null ? DateFormatUtils.formatIsoDateTime(expirationDate.longValue()) : null);
        object.put("contentHtml", contentHtml);
        object.put("width", width);
        object.put("height", height);
    }

    public static HtmlAd fromJson(JSONObject object) throws ParseException, JSONException {
        // getString and getInt throw JSONException when a required key is missing or has the wrong
        // type.
        String mosId = object.getString("mosId");
        int displayCount = object.getInt("displayCount");
        // The null fallback together with isEmpty makes both a missing key and an empty string
        // give a null expiration. Any other text goes through AdUtils.parseDate, and a
        // ParseException from it reaches the caller.
        String expirationDateStr = object.optString("expirationDate", null);
        Long expirationDate = TextUtils.isEmpty(expirationDateStr) ? null : Long.valueOf(AdUtils.parseDate(expirationDateStr));
        String contentHtml = object.getString("contentHtml");
        int width = object.getInt("width");
        int height = object.getInt("height");
        return new HtmlAd(mosId, displayCount, expirationDate, contentHtml, width, height);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    public String getMosId() {
        return mosId;
    }

    public void setMosId(String mosId) {
        this.mosId = mosId;
    }
}
