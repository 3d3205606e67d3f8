/*
 * Requests peer-to-peer SIP connection info with an HTTPS GET to /voice/SIP/connect/p2p under id
 * 2169. It sends the app and OS versions. It returns the whole response as a JSON string, plus the
 * enableSIPTrace flag.
 */
package app.ads;

import android.os.Message;

import com.galvidex.sideline.app.TFApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConnectP2pRequest extends ApiRequest {
    public SipConnectP2pRequest() {
        super(2169, "/voice/SIP/connect/p2p");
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
    protected void handleResult(JSONObject object, Message message) {
        // The flag defaults to false when absent or not a boolean.
        boolean enableSipTrace = object.optBoolean("enableSIPTrace", false);
        // The full response is kept as text so callers can parse whichever keys they need.
        message.obj = new SipTraceResult(object.toString(), enableSipTrace);
    }

    public class SipTraceResult extends RequestRef {
        private String json;
        private boolean enableSipTrace;

        public SipTraceResult(String json, boolean enableSipTrace) {
            super();
            this.json = json;
            this.enableSipTrace = enableSipTrace;
        }

        public String getJson() {
            return this.json;
        }

        public boolean isSipTraceEnabled() {
            return this.enableSipTrace;
        }
    }
}
