/*
 * Fetches the members of several groups in one GET and parses the reply into a MembersResult
 * returned through msg.obj. The request sends the group phone numbers taken from the keys of a
 * number-to-id map. parseResult splits the response into a groups object, keyed by numbers without
 * the plus sign, and a rejected array of two string lists. parseGroups adds the plus sign back to
 * each key and looks the id up in the same map, so the map keys must be in that plus-prefixed
 * form.
 */
package app.ads;

import android.os.Message;

import com.galvidex.sideline.beans.ContactAddressAndName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMembersRequest extends ApiRequest {
    /**
     * Keys are group phone numbers exactly as sent; values are the ids matched back in
     * parseGroups.
     */
    private Map<String, Long> groupIds;

    public GetGroupMembersRequest(Map<String, Long> groupIds){
        super(2160, "/flagshipGroup/members");
        this.groupIds = groupIds;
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
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray phoneNumbers = new JSONArray();
        // The array is put into the object before it is filled; the object holds the array itself,
        // so numbers added afterwards still appear in the body.
        obj.put("groupPhoneNumbers", phoneNumbers);

        for (Map.Entry<String, Long> entry : groupIds.entrySet()){
            phoneNumbers.put(entry.getKey());
        }

        return obj;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException {
        msg.obj = parseResult(obj);
    }

    private MembersResult parseResult(JSONObject obj) throws JSONException {
        List<GroupMembers> groups = null;

        // A missing groups key throws JSONException. A value that is not an object, such as JSON
        // null, leaves groups null, and only the rejected lists are returned.
        Object groupsJSON = obj.get("groups");
        if ( groupsJSON instanceof JSONObject)
            groups = parseGroups((JSONObject) groupsJSON);

        // rejected is required and cast directly, so a non-array value throws ClassCastException
        // rather than JSONException.
        JSONArray rejectedNumbers = (JSONArray) obj.get("rejected");
        RejectedNumbers pendingRejected = parseRejected(rejectedNumbers);

        return new MembersResult(groups, pendingRejected);
    }

    private RejectedNumbers parseRejected(JSONArray rejected) throws JSONException {
        // Index 0 holds pending numbers and index 1 rejected numbers. Both arrays must exist, and
        // each element is read as a string.
        JSONArray pendingJSON = rejected.getJSONArray(0);
        List<String> pendingNumbers = new ArrayList<>();
        for (int i = 0; i < pendingJSON.length(); i++){
            pendingNumbers.add(pendingJSON.getString(i));
        }

        JSONArray rejectedJSON = rejected.getJSONArray(1);
        List<String> rejectedNumbers = new ArrayList<>();
        for (int i = 0; i < rejectedJSON.length(); i++){
            rejectedNumbers.add(rejectedJSON.getString(i));
        }

        return new RejectedNumbers(pendingNumbers, rejectedNumbers);
    }

    private List<GroupMembers> parseGroups(JSONObject groups) throws JSONException {
        List<GroupMembers> result = new ArrayList<>();

        Iterator i = groups.keys();
        while(i.hasNext()){
            String groupPhoneNumber = (String) i.next();
            // Keys arrive without the plus sign. It is added for the result and for the id lookup,
            // then removed again with substring(1) to read the members array under the original
            // key.
            groupPhoneNumber = "+" + groupPhoneNumber;
            List<ContactAddressAndName> members = new ArrayList<>();
            JSONArray groupMembers = (JSONArray) groups.get(groupPhoneNumber.substring(1));
            for (int j = 0; j < groupMembers.length(); j++){
                JSONObject m = (JSONObject) groupMembers.get(j);
                // Member addresses get the same plus prefix; a missing address or name throws
                // JSONException.
                members.add(new ContactAddressAndName("+" + m.getString("address"), m.getString("name")));
            }
            // groupIds.get returns a Long that is unboxed into the long parameter, so a group
            // number absent from the map throws NullPointerException.
            result.add(new GroupMembers(groupPhoneNumber, groupIds.get(groupPhoneNumber), members));
        }

        return result;
    }

    /**
     * Exposes only the rejected list. The pending numbers parsed at index 0 are kept in
     * RejectedNumbers but have no getter.
     */
    public class MembersResult{
        private List<GroupMembers> groups;
        private RejectedNumbers rejectedNumbers;

        public MembersResult(List<GroupMembers> groups, RejectedNumbers numbers){
            this.groups = groups;
            this.rejectedNumbers = numbers;
        }

        public List<GroupMembers> getGroups() {
            return groups;
        }

        public List<String> getRejectedNumbers(){
            return rejectedNumbers.getRejectedNumbers();
        }
    }

    class RejectedNumbers{
        private List<String> pendingNumbers;
        private List<String> rejectedNumbers;

        public RejectedNumbers(List<String> pendingNumbers, List<String> rejectedNumbers){
            this.pendingNumbers = pendingNumbers;
            this.rejectedNumbers = rejectedNumbers;
        }

        public List<String> getRejectedNumbers() {
            return rejectedNumbers;
        }
    }

    /**
     * groupNumber holds the plus-prefixed number but has no getter.
     */
    public class GroupMembers{
        private String groupNumber;
        private long groupId;
        private List<ContactAddressAndName> members;

        public GroupMembers(String groupNumber, long groupId, List<ContactAddressAndName> members){
            this.groupNumber = groupNumber;
            this.groupId = groupId;
            this.members = members;
        }

        public long getGroupId() {
            return groupId;
        }

        public List<ContactAddressAndName> getMembers() {
            return members;
        }

    }
}
