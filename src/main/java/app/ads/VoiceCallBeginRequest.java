/*
 * Posts the start of a voice call with the call id, the call's phone number, the given host,
 * whether the network is connected, and the call direction; the response is ignored.
 */
package app.ads;

import android.os.Message;

import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallBeginRequest extends ApiRequest {

    private PTAPICallBase call;
    private String host;

    public VoiceCallBeginRequest(PTAPICallBase call, String host) {
        super(2102, "/voice/call/begin");
        this.call = call;
        this.host = host;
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
        json.put("callId", call.getCallId());
        json.put("phoneNumber", call.getPhoneAddress().getNumber());
        json.put("host", host);
        // Connectivity is sampled when the body is built and sent as the string 1 or 0.
        json.put("network", AppUtils.isNetworkConnected(0) ? "1" : "0");
        // Incoming calls send 1; every other call type sends 0.
        json.put("direction", call.getCallType() == CallType.INCOMING ? "1" : "0");
        return json;
    }

    @Override
    protected void handleResult(JSONObject responseJson, Message msg) {

    }
}
