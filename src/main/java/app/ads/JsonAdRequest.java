package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the ad server that answers with JSON.
 */
public abstract class JsonAdRequest extends AuthRequest {

    public JsonAdRequest(int what) {
        super(what);
    }

    /**
     * Handles an answer without "success": a system error or a user error.
     */
    protected void handleFailure(JSONObject json, Message msg) throws JSONException {
        if (json.has("sysError")) {
            handleSysError(json, msg);
        } else {
            handleUserError(json, msg);
        }
    }
}
