/*
 * Reports an established call to the server with a POST built from the call's statistics, its
 * established date and its direction; the response is ignored.
 */
package app.ads;

import android.os.Message;

import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CallEstablishedRequest extends ApiRequest {
    private PTAPICallBase call;

    public CallEstablishedRequest(PTAPICallBase call) {
        super(2103, "/log/call/established");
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
        json.put("codec", call.getCallStatistics().getCodecUsed());
        json.put("startTime", call.getCallEstablishedDate());
        // Direction is sent as the string 1 for an incoming call and 0 for every other call type.
        json.put("direction", call.getCallType() == CallType.INCOMING ? "1" : "0");
        return json;
    }

    /**
     * Nothing is read from the response and msg is left untouched.
     */
    @Override
    protected void handleResult(JSONObject responseJson, Message msg){

    }
}
