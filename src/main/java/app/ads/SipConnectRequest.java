/*
 * Requests SIP connection info with an HTTPS GET to /voice/SIP/connect under id 2042, sending the
 * app and OS versions. handleResult reads the domain, the voice network and the IP address list
 * into a KeyValueBundle. It wraps that with the enableSIPTrace flag in a SipConnectResult.
 */
package app.ads;

import android.os.Message;

import com.galvidex.sideline.app.TFApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SipConnectRequest extends ApiRequest {
    public SipConnectRequest() {
        super(2042, "/voice/SIP/connect");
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
        JSONObject object = new JSONObject();
        object.put("version", TFApplication.getAppInstance().getVersion());
        object.put("versionOS", DeviceSettings2.getInstance().getOsVersion());
        return object;
    }

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        // getString and getJSONArray throw JSONException when a key is missing, so all three are
        // required.
        String domain = object.getString("domain");
        String proxy = object.getString("voiceNetwork");
        JSONArray list = object.getJSONArray("ipAddresses");
        String[] ips = new String[list.length()];
        // IP addresses keep the server's order.
        for (int i = 0; i < list.length(); i++) {
            ips[i] = list.getString(i);
        }
        boolean enableSipTrace = object.optBoolean("enableSIPTrace", false);
        // Arguments go in the order domain, IP list, voice network.
        AccountManagerHolder.KeyValueBundle keyValueBundle = new AccountManagerHolder.KeyValueBundle(domain, ips, proxy);
        message.obj = new SipConnectResult(keyValueBundle, enableSipTrace);
    }

    public class SipConnectResult extends RequestRef {
        /**
         * Public field read directly by listeners.
         */
        public AccountManagerHolder.KeyValueBundle connectInfo;
        private boolean enableSipTrace;

        public SipConnectResult(AccountManagerHolder.KeyValueBundle connectInfo, boolean enableSipTrace) {
            super();
            this.connectInfo = connectInfo;
            this.enableSipTrace = enableSipTrace;
        }

        public boolean isSipTraceEnabled() {
            return this.enableSipTrace;
        }
    }
}
