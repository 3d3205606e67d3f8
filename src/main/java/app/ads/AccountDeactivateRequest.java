/*
 * Sends an authorised HTTPS POST to /account/deactivate with no JSON body, and reduces the reply
 * to either success or failure.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDeactivateRequest extends ApiRequest {


    public AccountDeactivateRequest() {
        super(2167, "/account/deactivate");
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
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) {
        // Do nothing
    }

    // A response without a "success" key is treated as a failure
    @Override
    protected void dispatchResult(JSONObject jsonResult, Message msg) throws JSONException {
        // Only the presence of the key is tested, not its value; on success handleResult receives
        // null and does nothing, so msg is left as it was.
        if (!jsonResult.has("success"))
            handleErrorResponse(jsonResult, msg);
        else
            handleResult(null, msg);
    }

}
