package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServerRequest extends PathRequest {

    public AdServerRequest() {
        super(2004, "/adServer/connect");
    }

    @Override
    protected JSONObject buildPayload() {
        // No payload is sent.
        return null;
    }

    @Override
    protected void parseResult(JSONObject response, Message msg) throws JSONException {
        AppLogger.getInstance().logDebug(getLogTag(), "Ad Server Request: " + getUrl());
        AppLogger.getInstance().logDebug(getLogTag(), "Ad Server Response: " + response);
        // Both log lines run before AdConfig2 parses the response, so the raw response is
        // logged even when that parsing fails. The result goes back to the caller through msg.obj.
        msg.obj = new AdConfig2(response);
    }

    @Override
    protected int getAuthLevel() {
        // Level 4 is passed on as is. This request always goes out as an https POST with no JSON
        // body.
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected String getScheme() {
        return "https";
    }
}
