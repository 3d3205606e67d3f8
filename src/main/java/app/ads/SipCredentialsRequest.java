/*
 * Fetches SIP credentials with an HTTPS GET to /account/phone/SIP under id 2036. The username and
 * password are wrapped in a CredentialPair, which is stored in message.obj.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class SipCredentialsRequest extends ApiRequest {
    public SipCredentialsRequest() {
        super(2036, "/account/phone/SIP");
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

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        // Both keys are required; getString throws JSONException when either is missing.
        String username = object.getString("username");
        String password = object.getString("password");
        AccountManagerHolder.CredentialPair credentials = new AccountManagerHolder.CredentialPair(username, password);
        message.obj = new SipCredentialsResult(credentials);
    }

    public class SipCredentialsResult extends RequestRef<SipCredentialsRequest> {
        /**
         * Public field read directly by listeners.
         */
        public AccountManagerHolder.CredentialPair credentials;

        public SipCredentialsResult(AccountManagerHolder.CredentialPair credentials) {
            super();
            this.credentials = credentials;
        }
    }
}
