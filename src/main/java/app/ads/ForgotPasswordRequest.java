/*
 * Posts a username over https at authorisation level 2, with setRequiresAuth set, and returns the
 * email address from the reply in a ForgotPasswordResult.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends ApiRequest
{
    private String username;

    public ForgotPasswordRequest(String username)
    {
        super(1017, "/account/username/forgotPassword");
        this.username = username;
        setRequiresAuth(true);
    }

    protected String getScheme()
    {
        return "https";
    }

    protected int getAuthorisationLevel()
    {
        return 2;
    }

    protected String getRestMethod()
    {
        return "POST";
    }

    protected JSONObject buildCallerTrace() throws JSONException
    {
        JSONObject postData = new JSONObject();
        postData.put("username", username);
        return postData;
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        // Required key: a reply without emailAddress throws JSONException instead of producing a
        // result.
        String emailAddress = json.getString("emailAddress");

        msg.obj = new ForgotPasswordResult(emailAddress);
    }

    public class ForgotPasswordResult extends RequestRef
    {
        private String emailAddress;

        public ForgotPasswordResult(String emailAddress)
        {
            this.emailAddress = emailAddress;
        }
    }
}
