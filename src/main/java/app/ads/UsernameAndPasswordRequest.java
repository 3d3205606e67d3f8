/*
 * Posts a username, password and email address as JSON over https at authorisation level 4 with
 * setRequiresAuth set; the username stays readable through getUsername once the request is built.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameAndPasswordRequest extends ApiRequest
{
    private String username;
    private String password;
    private String emailAddress;

    public UsernameAndPasswordRequest(String username, String password, String emailAddress)
    {
        super(1016, "/account/usernameAndPassword");
        this.username = username;
        this.password = password;
        this.emailAddress = emailAddress;
        setRequiresAuth(true);
    }

    public String getUsername()
    {
        return username;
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
        // JSONObject.put drops keys given null, so a null email address leaves that key out rather
        // than sending a null value.
        JSONObject postData = new JSONObject();
        postData.put("username", username);
        postData.put("password", password);
        postData.put("emailAddress", emailAddress);
        return postData;
    }

    /**
     * Only a reply without "success" does anything, via handleErrorResponse. handleResult is never called,
     * so msg.obj is left as it was on success.
     */
    @Override
    protected void dispatchResult(JSONObject json, Message result) throws JSONException
    {
        if (!json.has("success"))
        {
            handleErrorResponse(json, result);
        }
    }

    protected void handleResult(JSONObject json, Message msg)
    {
        //nothing to do
    }
}
