/*
 * Claims a phone number by POSTing it to /account/phone under id 2095, with the purchased, hideAds
 * and hasVoice flags sent as "1" or "0". A response counts as success only when it contains a
 * success key; anything else goes to handleErrorResponse. The result carries the number without
 * '+' and the verified flag given to the constructor.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberPurchaseRequest extends ApiRequest {
    private boolean hideAds;
    private String phoneNumber;
    private boolean purchased;
    private boolean verified;
    private boolean voiceEnabled;

    public PhoneNumberPurchaseRequest(String phoneNumber, boolean purchased, boolean hideAds, boolean voiceEnabled, boolean verified) {
        super(2095, "/account/phone");
        this.phoneNumber = phoneNumber;
        this.purchased = purchased;
        this.hideAds = hideAds;
        this.voiceEnabled = voiceEnabled;
        this.verified = verified;
    }

    public PhoneNumberPurchaseRequest(String phoneNumber, boolean verified) {
        // Shortcut with purchased false, hideAds false and voice enabled.
        this(phoneNumber, false, false, true, verified);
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
        JSONObject object = new JSONObject();
        // verified is not sent to the server; it is only echoed into the result.
        object.put("phoneNumber", this.phoneNumber);
        object.put("purchased", this.purchased ? "1" : "0");
        object.put("hideAds", this.hideAds ? "1" : "0");
        object.put("hasVoice", this.voiceEnabled ? "1" : "0");
        return object;
    }

    @Override
    protected void dispatchResult(JSONObject resultJsonObject, Message messageToDispatch) throws JSONException {
        // Only the presence of the key is tested, not its value, so "success": false still counts
        // as success.
        if (resultJsonObject.has("success")) {
            handleResult(resultJsonObject, messageToDispatch);
        } else {
            handleErrorResponse(resultJsonObject, messageToDispatch);
        }
    }

    @Override
    protected void handleResult(JSONObject object, Message message) {
        // Every '+' is removed, so "+123" becomes "123".
        message.obj = new PhoneNumberPurchaseResult(this.phoneNumber.replace("+", ""), this.verified);
    }

    public class PhoneNumberPurchaseResult extends RequestRef {
        private String phoneNumber;
        private boolean verified;

        PhoneNumberPurchaseResult(String phoneNumber, boolean verified) {
            super();
            this.phoneNumber = phoneNumber;
            this.verified = verified;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public boolean isVerified() {
            return this.verified;
        }
    }
}
