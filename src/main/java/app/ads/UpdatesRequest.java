/*
 * Polls with GET on the client's key followed by the channel id, under request id 1028, using
 * 30-second connect and read timeouts and a since parameter. The reply becomes a Response2 in
 * msg.obj that says whether there is anything new and carries a delay. An empty body gives no news
 * and a delay of 15 without any parsing. isActive is false whenever DeviceSettings2 reports GCM as
 * active.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatesRequest extends AuthorizedRequest {
    private Source client;
    private String channelId;

    public class Response2 extends RequestRef {
        private boolean hasNew;
        private int delay;

        public boolean isNew() {
            return hasNew;
        }

        void setNew(boolean n) {
            this.hasNew = n;
        }

        public int getDelay() {
            return delay;
        }

        void setDelay(int delay) {
            this.delay = delay;
        }
    }

    public UpdatesRequest(Source client, String channelId) {
        super(1028);
        this.client = client;
        this.channelId = channelId;
        setConnectTimeout(30000);
        setReadTimeout(30000);
    }

    public void setSince(long timestamp) {
        // -1 means no timestamp, which sends DateFormatUtils.epochDefault instead of a formatted
        // time.
        if (timestamp != -1) {
            addParam("since", DateFormatUtils.formatIsoDateTime(timestamp));
        } else {
            addParam("since", DateFormatUtils.epochDefault);
        }
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getUrl() {
        return client.getKey() + "/" + channelId;
    }

    @Override
    protected int getAuthorisationLevel() {
        return 1;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return new JSONObject();
    }

    @Override
    protected void parseText(final String str, final Message msg) throws AppException, JSONException {
        // isEmpty is true for both null and "", so either one skips JSON parsing.
        if (TextUtils.isEmpty(str)) {
            final Response2 result = new Response2();
            result.setNew(false);
            result.setDelay(15);
            msg.obj = result;
        } else {
            dispatchResult(new JSONObject(str), msg);
        }
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException {
        final Response2 result = new Response2();
        // Only an integer 1 means new. Example: {"new":1,"delay":30} gives isNew true and delay
        // 30, while "new":0 gives false.
        result.setNew(data.getInt("new") == 1);
        result.setDelay(data.getInt("delay"));
        msg.obj = result;
    }

    @Override
    public boolean isActive() {
        return !DeviceSettings2.getInstance().isGcmActive();
    }
}
