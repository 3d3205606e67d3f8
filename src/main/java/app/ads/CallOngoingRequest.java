/*
 * Posts the call id and elapsed duration in seconds, read from the call's statistics, to the
 * ongoing-call log path; nothing from the response is used.
 */
package app.ads;

import android.os.Message;

import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CallOngoingRequest extends ApiRequest {

    private PTAPICallBase call;

    public CallOngoingRequest(PTAPICallBase call) {
        super(2104, "/log/call/ongoing");
        this.call = call;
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
        JSONObject json = new JSONObject();
        json.put("callId", call.getCallStatistics().getCallId());
        // Duration is read when the body is built, so each request carries the value at that
        // moment.
        json.put("durationSecs", call.getCallStatistics().getCallDurationSeconds());
        return json;
    }

    @Override
    protected void handleResult(JSONObject responseJson, Message msg){

    }
}
