/*
 * Posts the old and new password as JSON over https to the change-password path, with
 * setRequiresAuth set and authorisation level 4, and places an empty ChangePasswordResult in the
 * message on success.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends ApiRequest
{
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword)
    {
        super(1041, "/account/username/changePassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        setRequiresAuth(true);
    }

    protected String getScheme()
    {
        return "https";
    }

    protected int getAuthorisationLevel()
    {
        return 4;
    }

    protected String getRestMethod()
    {
        return "POST";
    }

    protected JSONObject buildCallerTrace() throws JSONException
    {
        // Both values are put as given; JSONObject.put drops a key whose value is null, so a null
        // password leaves that key out.
        JSONObject postData = new JSONObject();
        postData.put("oldPassword", oldPassword);
        postData.put("newPassword", newPassword);
        return postData;
    }

    /**
     * Success means the "success" key is present, whatever its value. A reply without it goes to
     * handleErrorResponse.
     */
    @Override
    protected void dispatchResult(JSONObject json, Message result) throws JSONException
    {
        if (json.has("success"))
        {
            handleResult(json, result);
        }
        else
        {
            handleErrorResponse(json, result);
        }
    }

    protected void handleResult(JSONObject json, Message msg)
    {
        // The reply carries no data for the caller; the presence of this empty result is what
        // marks success.
        msg.obj = new ChangePasswordResult();
    }

    public class ChangePasswordResult extends RequestRef
    {
    }
}
