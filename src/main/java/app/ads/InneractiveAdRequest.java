/*
 * Builds a request to a fixed ad-serving URL whose query carries an account id and targeting
 * values, and wraps the returned HTML in an AdResponse. The constructor adds fixed version and
 * format parameters, and the setters add optional ones.
 */
package app.ads;

import android.location.Location;
import android.os.Message;

public class InneractiveAdRequest extends ThirdPartyAdRequest {

    public InneractiveAdRequest (final String aid) {
        super(2051);

        url = " https://m2m1.inner-active.mobi/simpleM2M/clientRequestEnhancedHtmlAd";
        addParam("aid", aid);
        addParam("v", "Sm2m-2.1.0");
        addParam("f", "20");
        addParam("po", "642");
    }

    @Override
    public void setAge(int age) {
        addParam("a", age + "");
    }

    @Override
    public void setGender(int gender) {
        // Gender 1 is sent as "m"; any other value is sent as "f".
        addParam("g", gender == 1 ? "m" : "f");
    }

    @Override
    public void setLocation(Location location) {
        // A null location adds nothing; otherwise lg holds latitude and longitude joined by a
        // comma, for example "40.7,-74.0".
        if (location != null) {
            addParam("lg", location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    public void setKeywords(String keywords) {
    }

    public void setAdvertisingId(String value) {
        addParam("aaid", value);
    }

    public void setNetworkType(String value) {
        addParam("nt", value);
    }

    public void setTestMode(boolean value) {
        // Only true adds the test parameter, and it is sent as the string "true".
        if (value) {
            addParam("test", value + "" );
        }
    }

    public void setCampaignId(String value) {
        addParam("cid", value);
    }

    @Override
    protected void handleBody(String result, Message msg) {
        // The third argument is true when the body mentions mraid.js anywhere in its text.
        AdResponse adResponse = new AdResponse(this, result, result.contains("mraid.js"));
        msg.obj = adResponse;
    }

    @Override
    protected String getNoFillMessage() {
        return "Inneractive ad not filled.";
    }
}
