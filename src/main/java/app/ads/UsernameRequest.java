/*
 * Sends a bodiless GET to the username endpoint and places the reply's username string directly on
 * the message, with no wrapper result class.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the account's username from the server.
 */

public class UsernameRequest extends ApiRequest {
    public UsernameRequest() {
        super(2153, "/account/username");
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
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message msg) throws JSONException {
        // A reply without "username" makes getString throw JSONException instead of setting obj.
        msg.obj = json.getString("username");
    }
}
