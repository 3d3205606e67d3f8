/*
 * Fetches the list of groups with a GET and returns their phone numbers, each prefixed with a plus
 * sign, as a GroupsResult in msg.obj.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupsRequest extends ApiRequest {
    public GetGroupsRequest(){
        super(2159, "/flagshipGroup/groups");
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

    public class GroupsResult{
        private List<String> groupPhoneNumbers;

        public GroupsResult(List<String> groupPhoneNumbers) {
            this.groupPhoneNumbers = groupPhoneNumbers;
        }

        public List<String> getGroupPhoneNumbers() {
            return groupPhoneNumbers;
        }
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException {
        // groups must be present; getJSONArray throws JSONException when the key is missing or not
        // an array.
        JSONArray groups = obj.getJSONArray("groups");
        List<String> groupPhoneNumbers = parseGroupPhoneNumbers(groups);
        msg.obj = new GroupsResult(groupPhoneNumbers);
    }

    private List<String> parseGroupPhoneNumbers(JSONArray groups) throws JSONException {
        List<String> phoneNumbers = new ArrayList<>();

        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject groupJSON = groups.getJSONObject(i);
                // Each entry must be an object with a groupPhoneNumber string. The plus sign is
                // prepended, so 15551230000 becomes +15551230000. An empty array gives an empty
                // list.
                String groupPhoneNumber = "+" + groupJSON.getString("groupPhoneNumber");
                phoneNumbers.add(groupPhoneNumber);

            }
        }

        return phoneNumbers;
    }
}
