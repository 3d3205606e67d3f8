/*
 * Defines an HTTPS DELETE API request to "/flagshipGroup/member" at authorisation level 4 that
 * identifies the member by phone number.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to remove members from group created with {@link FlagshipGroupCreateRequest}
 */
public class FlagshipGroupMemberRequest extends ApiRequest {

    private String phoneNumber;
    private long groupId;

    public FlagshipGroupMemberRequest(long groupId, String phoneNumber) {
        super(2161, "/flagshipGroup/member");
        // Network-error alerts are switched on at construction; groupId is kept only for
        // getGroupId and is not sent in the caller trace.
        setAlertOnNetworkError(true);
        this.phoneNumber = phoneNumber;
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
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
        return "DELETE";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // The body carries only the phone number, under the key "groupPhoneNumber".
        JSONObject ret = new JSONObject();
        ret.put("groupPhoneNumber", this.phoneNumber);
        return ret;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) {
    }
}
