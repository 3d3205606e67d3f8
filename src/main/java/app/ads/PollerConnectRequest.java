/*
 * Sends an HTTPS POST to /poller/connect under request id 1027 with no caller trace. The reply's
 * url and retries are copied into a ConnectionInfo, which is put in msg.obj.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PollerConnectRequest extends ApiRequest {
    /**
     * An inner, non-static class, so each instance belongs to an enclosing request; only this
     * package can fill it.
     */
    public class ConnectionInfo {
        private String url;
        private int retries;

        public String getUrl() {
            return url;
        }

        void setUrl(String url) {
            this.url = url;
        }

        void setRetries(int retries) {
            this.retries = retries;
        }
    }

    public PollerConnectRequest() {
        super(1027, "/poller/connect");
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
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException {
        final ConnectionInfo info = new ConnectionInfo();
        // getString and getInt throw JSONException when a key is missing or not convertible, which
        // leaves handleResult before msg.obj is set.
        info.setUrl(data.getString("url"));
        info.setRetries(data.getInt("retries"));
        msg.obj = info;
    }
}
