/*
 * Fetches the account's contacts with an HTTPS GET, optionally limited by a stored since
 * timestamp, and puts a ContactsResult on msg.obj. The default constructor reads that timestamp
 * from the account manager, and handleResult writes the server's "now" back, so each successful
 * fetch sets the since value the next default-built request will use. The request stays active
 * only until the first contacts POST is done.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGetRequest extends ApiRequest {

    public ContactsGetRequest() {
        this(AccountManagerHolder.getInstance4().getContactsSince());
    }

    public ContactsGetRequest(long timestamp) {
        super(2060, "/account/contacts");
        addSinceParam(timestamp);
    }

    /**
     * -1 is the no-filter value, so the since parameter is then left out; any other value is sent
     * as an ISO date-time string.
     */
    private void addSinceParam(long timestamp) {
        if (timestamp != -1)
            addParam("since", DateFormatUtils.formatIsoDateTime(timestamp));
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
    public boolean isActive() {
        return !AccountManagerHolder.getInstance4().isFirstContactsPostDone();
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) throws AppException, JSONException {
        JSONArray jsonArray = jsonResult.getJSONArray("phoneNumbers");
        List<PhoneNumberInfo> contacts = new ArrayList<PhoneNumberInfo>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            JSONObject json = jsonArray.getJSONObject(index);
            // Each number is normalised and passed as both of the first two PhoneNumberInfo
            // arguments; a missing name or picture URL becomes an empty string through optString.
            String phoneNumber = PhoneUtils.normalizeAddress(json.getString("phoneNumber"), (byte) 1);
            String stringValue = json.getString("status");
            byte status = PhoneNumberInfo.parseStatus(stringValue);
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(phoneNumber, phoneNumber, status, json.optString("firstName"), json.optString("lastName"), json.optString("profilePictureUrl"));
            contacts.add(phoneNumberInfo);
        }
        // An empty or absent "now" stores -1, the value addSinceParam treats as no filter.
        // setContactsSince comes after the parse, so a bad date throws AppException without
        // changing the stored value and without setting msg.obj.
        String nowString = jsonResult.optString("now");
        long lastTimestamp = -1;
        try {
            if (!TextUtils.isEmpty(nowString))
                lastTimestamp = DateFormatUtils.parseIsoDateTime(nowString);
            AccountManagerHolder.getInstance4().setContactsSince(lastTimestamp);
        } catch (ParseException e) {
            throw new AppException(e);
        }
        msg.obj = new ContactsResult(lastTimestamp, contacts);
    }

    public class ContactsResult {
        private long timestamp;
        private List<PhoneNumberInfo> contacts;

        public ContactsResult(long timestamp, List<PhoneNumberInfo> contacts) {
            this.timestamp = timestamp;
            this.contacts = contacts;
        }

        public List<PhoneNumberInfo> getContacts() {
            return contacts;
        }
    }
}
