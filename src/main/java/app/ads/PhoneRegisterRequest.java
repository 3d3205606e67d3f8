/*
 * Sends a secure POST that registers a phone number. It adds a cc parameter derived from the
 * number and a body holding the number in plus-prefixed form. A reply counts as success only when
 * it has a "success" key and otherwise goes to the error handler. The result carries no reply
 * data, only access to the number that was sent.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the given phone number with the current account.
 */
public class PhoneRegisterRequest extends ApiRequest {

    private String phoneNumber;

    public PhoneRegisterRequest(final String phoneNumber) {
        super(2064, "/account/phone/register");
        this.phoneNumber = phoneNumber;
        // The country code is derived from the number as passed in, before buildCallerTrace adds
        // any plus.
        addParam("cc", PhoneUtils.getCountryCode(phoneNumber));
        setSecure(true);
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
        JSONObject callerTrace = new JSONObject();

        // The field itself is rewritten, so getPhoneNumber later returns the prefixed form, and a
        // second call adds no extra plus. Example: "123" becomes "+123".
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+" + phoneNumber;
        }

        callerTrace.put("phoneNumber", phoneNumber);
        return callerTrace;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message msg) {
        msg.obj = new RegisterResult();
    }

    @Override
    protected void dispatchResult(JSONObject json, Message msg) throws JSONException {
        // Only the key's presence is checked, so "success":false also takes this branch.
        if (!json.has("success")) {
            handleErrorResponse(json, msg);
        } else {
            // The result needs nothing from the success response.
            handleResult(null, msg);
        }
    }

    public class RegisterResult extends RequestRef<PhoneRegisterRequest> {

        public RegisterResult() {
        }

        /**
         * Reads the enclosing request's field, which reflects the plus prefix once the body has
         * been built.
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
