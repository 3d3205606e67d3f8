/*
 * Sends an exit log as an HTTPS POST to /log/exit under id 2091. The body carries the duration
 * given to the constructor, the client id, the device id and the user id.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitLogRequest extends ApiRequest {
    private int durationSeconds;

    public ExitLogRequest(int durationSeconds) {
        super(2091, "/log/exit");
        this.durationSeconds = durationSeconds;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 6;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("durationSeconds", this.durationSeconds);
        jsonObject.put("appKey", ClientSessionInfo.getInstance().getClientId());
        jsonObject.put("udid", DeviceSettings2.getInstance().getDeviceId2());
        // Without a session the user id is sent as the string "0" rather than being omitted.
        if (TextFreeService.getInstance().hasSession()) {
            jsonObject.put("userId", TextFreeService.getInstance().getState().getUserId());
        } else {
            jsonObject.put("userId", "0");
        }
        return jsonObject;
    }

    /**
     * The response is ignored and message.obj is left unset.
     */
    @Override
    protected void handleResult(JSONObject healthObject, Message message) {
    }
}
