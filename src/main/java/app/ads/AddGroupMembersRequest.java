/*
 * Builds a POST that adds contacts to a group identified by its phone number, then sorts the
 * server's rejections into up to four lists. buildCallerTrace serializes each member's address and
 * name and records every address it sends in addedAddresses. handleResult then strikes each
 * rejected address off that list, so whatever is left was sent but appeared in no rejected group.
 * buildCallerTrace must therefore run before handleResult, and the outcome is handed back through
 * msg.obj as an AddMembersResult.
 */
package app.ads;

import android.os.Message;
import android.util.Pair;

import com.galvidex.sideline.beans.ContactAddressAndName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupMembersRequest extends ApiRequest {
    /**
     * Shared between the two phases: filled with every sent address in buildCallerTrace and
     * drained in handleResult. Entries are appended on each call to buildCallerTrace and never
     * cleared here.
     */
    private List<String> addedAddresses = new ArrayList<>();
    private long groupId;
    private String groupPhoneNumber;
    private List<ContactAddressAndName> members;

    public AddGroupMembersRequest(long groupId, String groupPhoneNumber, List<ContactAddressAndName> members){
        super(2162, "/flagshipGroup/members/add");
        setRetryable(true);
        this.groupId = groupId;
        this.groupPhoneNumber = groupPhoneNumber;
        this.members = members;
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
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("groupPhoneNumber", groupPhoneNumber);

        JSONArray m = new JSONArray();
        // A null members list throws NullPointerException in this loop; an empty one sends an
        // empty members array and leaves addedAddresses unchanged.
        for (ContactAddressAndName member : members){
            addedAddresses.add(member.getAddress());
            JSONObject jMember = new JSONObject().put("address", member.getAddress()).put("name", member.getName());
            m.put(jMember);
        }

        obj.put("members", m);
        return obj;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException {
        AddMembersResult result = new AddMembersResult(groupId, groupPhoneNumber);
        // The response must carry a rejected array, because getJSONArray throws JSONException when
        // it is missing, and then msg.obj is left unset. Each element is itself an array of
        // objects, one per rejected address, and the element's index chooses which group list it
        // fills.
        JSONArray groups = obj.getJSONArray("rejected");

        for (int i = 0; i < groups.length(); i++){
            List<Pair<String, String>> rejected = new ArrayList<>();
            JSONArray valJSON = (JSONArray) groups.get(i);
            for (int n = 0; n < valJSON.length(); n++){
                JSONObject addrJSON = (JSONObject) valJSON.get(n);
                String address = addrJSON.getString("address");

                // List.remove drops only the first matching entry, so a duplicated address needs
                // one rejection per copy. If the address as returned is not found, one leading 1
                // is stripped and the lookup retried: a returned 15551230000 is retried as
                // 5551230000, and that stripped form is what goes into the rejected pair.
                if (!addedAddresses.remove(address)){
                    if (address.startsWith("1")) address = address.substring(1);
                    // The second remove is inside the argument, so Java evaluates it before the
                    // check runs, in every build. The condition can only be false when
                    // BuildFlags.DEBUG is true.
                    Assertions.check(addedAddresses.remove(address) || !BuildFlags.DEBUG, "Address was not removed: " + address);
                }

                // A rejected entry without a name gets an empty string rather than null.
                rejected.add(new Pair<>(address, addrJSON.optString("name", "")));
            }

            // Only indices 0 to 3 are stored. A fifth or later group is still parsed and its
            // addresses removed, but its list is dropped. If fewer than four groups arrive, the
            // remaining lists stay null.
            switch (i){
                case 0: result.setRejectedGroup0(rejected); break;
                case 1: result.setRejectedGroup1(rejected); break;
                case 2: result.setRejectedGroup2(rejected); break;
                case 3: result.setRejectedGroup3(rejected); break;
            }
        }

        // The same list object is passed, not a copy, so later changes to addedAddresses show
        // through the result.
        result.setAddressesNotRemoved(addedAddresses);

        msg.obj = result;
    }

    /**
     * Inner, non-static holder for one add call's outcome. Each rejected pair is address then
     * name, and any list whose group was absent from the response reads as null.
     */
    public class AddMembersResult extends Task2.RequestRef<AddGroupMembersRequest>{
        private long groupId;
        private String groupPhoneNumber;
        private List<Pair<String, String>> rejectedGroup0;
        private List<Pair<String, String>> rejectedGroup1;
        private List<Pair<String, String>> rejectedGroup2;
        private List<Pair<String, String>> rejectedGroup3;
        private List<String> addressesNotRemoved;

        public AddMembersResult(long groupId, String groupPhoneNumber){
            this.groupId = groupId;
            this.groupPhoneNumber = groupPhoneNumber;
        }

        public long getGroupId() {
            return groupId;
        }

        public String getGroupPhoneNumber() {
            return groupPhoneNumber;
        }

        public List<Pair<String, String>> getRejectedGroup0() {
            return rejectedGroup0;
        }

        public void setRejectedGroup0(List<Pair<String, String>> rejectedGroup0) {
            this.rejectedGroup0 = rejectedGroup0;
        }

        public List<Pair<String, String>> getRejectedGroup1() {
            return rejectedGroup1;
        }

        public void setRejectedGroup1(List<Pair<String, String>> rejectedGroup1) {
            this.rejectedGroup1 = rejectedGroup1;
        }

        public List<Pair<String, String>> getRejectedGroup2() {
            return rejectedGroup2;
        }

        public void setRejectedGroup2(List<Pair<String, String>> rejectedGroup2) {
            this.rejectedGroup2 = rejectedGroup2;
        }

        public List<Pair<String, String>> getRejectedGroup3() {
            return rejectedGroup3;
        }

        public void setRejectedGroup3(List<Pair<String, String>> rejectedGroup3) {
            this.rejectedGroup3 = rejectedGroup3;
        }

        public List<String> getAddressesNotRemoved() {
            return addressesNotRemoved;
        }

        public void setAddressesNotRemoved(List<String> addressesNotRemoved) {
            this.addressesNotRemoved = addressesNotRemoved;
        }
    }
}
