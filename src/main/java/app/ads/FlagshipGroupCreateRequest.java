/*
 * Defines an HTTPS POST API request to "/flagshipGroup/create" at authorisation level 4 that sends
 * no caller trace. On success handleResult reads the group's phone number from the response,
 * prefixes it with "+", and returns it in msg.obj as a GroupPhoneResult.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagshipGroupCreateRequest extends ApiRequest {

    public FlagshipGroupCreateRequest() {
        super(2158, "/flagshipGroup/create");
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
    protected void handleResult(JSONObject json, Message msg) throws JSONException {
        // A response like {"groupPhoneNumber":"12345"} yields "+12345"; a missing key makes
        // getString throw, and handleResult passes the exception on.
        GroupPhoneResult result = new GroupPhoneResult(("+" + json.getString("groupPhoneNumber")));
        msg.obj = result;
    }

    public class GroupPhoneResult extends RequestRef<InviteMessageRequest>{

        private String phoneNumber;

        public GroupPhoneResult(String phoneNumber) {
            super();
            this.phoneNumber = phoneNumber;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

    }
}
