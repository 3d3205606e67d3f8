/*
 * Uploads new and updated contacts in an HTTPS POST as positional JSON arrays, then parses the
 * per-number reply into a ContactsPostResult on msg.obj. The body is built from the two lists
 * given to the constructor, either of which may be null. Like the GET request, it is active only
 * until the first contacts POST is done.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsPostRequest extends ApiRequest {

    private List<ContactItem> newContacts;
    private List<ContactItem> updatedContacts;

    public ContactsPostRequest(List<ContactItem> newContacts, List<ContactItem> updatedContacts) {
        super(2048, "/account/contacts");
        Assertions.check(BuildFlags.DEBUG && newContacts != updatedContacts, "Cannot POST the same lists or both new and update are NULL");
        this.newContacts = newContacts;
        this.updatedContacts = updatedContacts;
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
    public boolean isActive() {
        return !AccountManagerHolder.getInstance4().isFirstContactsPostDone();
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // Both keys are always written, and a null list gives an empty array, so
        // {"newContacts":[],"updatedContacts":[]} is sent when neither list is given. A new
        // contact is [displayName, label, phoneNumber] and an updated one is [nickname, sortName,
        // label, phoneNumber], so the order of these puts is the wire format.
        JSONObject json = new JSONObject();
        JSONArray newArray = new JSONArray();
        json.put("newContacts", newArray);
        if (newContacts != null) {
            for (ContactItem nc : newContacts) {
                JSONArray contact = new JSONArray();
                newArray.put(contact);
                contact.put(nc.getDisplayName());
                contact.put(nc.getLabel());
                contact.put(nc.getPhoneNumber());
            }
        }

        JSONArray updateArray = new JSONArray();
        if (updatedContacts != null) {
            for (ContactItem nu : updatedContacts) {
                JSONArray contact = new JSONArray();
                updateArray.put(contact);
                contact.put(nu.getNickname());
                contact.put(nu.getSortName());
                contact.put(nu.getLabel());
                contact.put(nu.getPhoneNumber());
            }
        }
        json.put("updatedContacts", updateArray);
        return json;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) throws JSONException {
        JSONArray jsonArray = jsonResult.getJSONArray("phoneNumbers");
        List<PhoneNumberInfo> contacts = new ArrayList<PhoneNumberInfo>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            // Each entry is a positional array read with getString, so an entry with fewer than
            // six elements throws JSONException. Element 0 is the number, 1 the country code
            // digits and 2 the status; 3 fills the slot the GET reply fills from
            // profilePictureUrl, and 4 and 5 fill the first and last name slots.
            JSONArray phoneInfo = jsonArray.getJSONArray(index);
            String phoneNumber = phoneInfo.getString(0);
            String countryCode = phoneInfo.getString(1);
            // A non-empty code gets a plus sign, so "44" becomes "+44"; an empty one becomes null.
            countryCode = !TextUtils.isEmpty(countryCode) ? "+" + countryCode : null;
            byte status = PhoneNumberInfo.parseStatus(phoneInfo.getString(2));
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(phoneNumber, countryCode, status, phoneInfo.getString(4), phoneInfo.getString(5), phoneInfo.getString(3));
            contacts.add(phoneNumberInfo);
        }
        msg.obj = new ContactsPostResult(contacts);
    }

    public class ContactsPostResult extends Task2.RequestRef<ContactsPostRequest> {

        private List<PhoneNumberInfo> contacts;

        public ContactsPostResult(List<PhoneNumberInfo> contacts) {
            this.contacts = contacts;
        }

        public List<PhoneNumberInfo> getContacts() {
            return contacts;
        }
    }


}
