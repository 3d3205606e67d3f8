/*
 * Fetches the user's profile with a GET over https at authorisation level 4 and fills the caller's
 * UserProfile from the reply.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileRequest2 extends ApiRequest
{
    protected UserProfile profile;
    private int index;

    public MyProfileRequest2(UserProfile profile, int index)
    {
        super(1021, "/my");
        this.profile = profile;
        this.index = index;
    }

    /**
     * Leaves index at its default of 0.
     */
    public MyProfileRequest2(UserProfile profile)
    {
        super(1021, "/my");
        this.profile = profile;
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
        return "GET";
    }

    protected JSONObject buildCallerTrace()
    {
        // No JSON data is supplied for this GET request.
        return null;
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        // Updates the given profile in place and puts that same object in msg.obj, so the caller's
        // reference sees the new values.
        profile.fromJson(json);
        msg.obj = profile;
    }

    public int getIndex()
    {
        return index;
    }
}
