/*
 * Sends a GET to /account/hideAds over http and reports in the message whether ads should be
 * hidden. The constructor's flag is only kept for getHideAds and is not added as a request
 * parameter.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class HideAdsRequest extends PathRequest {
    private boolean hideAds;

    public HideAdsRequest(boolean hideAds) {
        super(2011, "/account/hideAds");
        this.hideAds = hideAds;
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildPayload() {
        return null;
    }

    @Override
    protected void parseResult(JSONObject params, Message msg) throws JSONException {
        int hide = 0;
        try {
            // hideAds arrives as a string. A missing key throws JSONException out of this method,
            // while a non-numeric value leaves hide at 0.
            hide = Integer.parseInt(params.getString("hideAds"));
        } catch (final NumberFormatException e) {
            // ignore
        }
        // Any non-zero number, such as "2", yields true.
        msg.obj = hide != 0;
    }

    public boolean getHideAds() {
        return hideAds;
    }
}
