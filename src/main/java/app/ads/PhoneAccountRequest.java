/*
 * Reads the phone account with an HTTPS GET to /account/phone under id 2096. handleResult parses
 * the number, expiry and voice flags, three balances and three counters into a PhoneAccountInfo
 * placed in message.obj.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAccountRequest extends ApiRequest {
    @Override
    protected String getScheme() {
        return "https";
    }

    public PhoneAccountRequest() {
        super(2096, "/account/phone");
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

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        String number = object.getString("phoneNumber");
        // An empty number or the literal text "null" becomes a Java null.
        if (TextUtils.isEmpty(number) || number.equals("null")) {
            number = null;
        }
        // Only the string "1" counts as true; getString throws JSONException if the key is
        // missing.
        boolean isExpired = object.getString("isExpired").equals("1");
        // optString gives an empty string for a missing key, and parseFloat then throws
        // NumberFormatException; a value such as "12.5" becomes 12.5f.
        float balance = Float.parseFloat(object.optString("smsCreditBalance"));
        float callingCreditBalance = Float.parseFloat(object.optString("callingCreditBalance"));
        float asymMax = Float.parseFloat(object.optString("asymmetryMax"));
        // getInt throws JSONException when a counter is missing or not numeric.
        int numTextsSent = object.getInt("numTextsSent");
        int numTextsReceived = object.getInt("numTextsRec");
        int inviteCount = object.getInt("inviteCount");
        boolean hasVoice = object.getString("hasVoice").equals("1");
        message.obj = new PhoneAccountInfo(number, isExpired, balance, callingCreditBalance, asymMax, hasVoice, numTextsSent, numTextsReceived, inviteCount);
    }

    /**
     * Result holder; its fields are set once in the constructor.
     */
    public class PhoneAccountInfo extends RequestRef {
        private float asymmetryMax;
        private float callingCreditBalance;
        private boolean expired;
        private int inviteCount;
        private int numTextsReceived;
        private int numTextsSent;
        private String phoneNumber;
        private float smsCreditBalance;
        private boolean voiceEnabled;

        PhoneAccountInfo(String number, boolean expired, float smsCreditBalance, float callingCreditBalance, float asymmetryMax, boolean hasVoice, int textsSent, int textsReceived, int inviteCount) {
            super();
            this.phoneNumber = number;
            this.expired = expired;
            this.smsCreditBalance = smsCreditBalance;
            this.callingCreditBalance = callingCreditBalance;
            this.asymmetryMax = asymmetryMax;
            this.voiceEnabled = hasVoice;
            this.numTextsSent = textsSent;
            this.numTextsReceived = textsReceived;
            this.inviteCount = inviteCount;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public boolean isExpired() {
            return this.expired;
        }

        public float getSmsCreditBalance() {
            return this.smsCreditBalance;
        }

        public float getCallingCreditBalance() {
            return this.callingCreditBalance;
        }

        public float getAsymmetryMax() {
            return this.asymmetryMax;
        }

        public int getNumTextsSent() {
            return this.numTextsSent;
        }

        public int getNumTextsReceived() {
            return this.numTextsReceived;
        }
    }
}
