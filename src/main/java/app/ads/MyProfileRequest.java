/*
 * Sends a batched HTTPS POST to /my under request id 1020. Its caller trace is a new JSON object
 * filled by the profile's own toJson, and the result handler does nothing.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileRequest extends ApiRequest {

    private UserProfile profile;

    public MyProfileRequest(UserProfile profile) {
        super(1020, "/my");
        this.profile = profile;
        setBatch(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        final JSONObject obj = new JSONObject();
        profile.toJson(obj);
        return obj;
    }

    /**
     * Empty, so the reply is ignored and msg is left unchanged.
     */
    @Override
    protected void handleResult(final JSONObject jData, final Message msg) {

    }
}
