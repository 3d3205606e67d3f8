/*
 * Reads the default tone of the given type with a body-less GET and puts it on msg.obj as a
 * NotificationTone.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneGetRequest extends ToneRequest {

    public RingtoneGetRequest(int toneType) {
        super(2112, toneType);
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
    protected void handleResult(JSONObject jsonResult, Message msg) throws JSONException {
        // If the reply lacks the "ringTone" or "textTone" key for this type, msg.obj is left
        // untouched.
        if (jsonResult.has(getJsonKey())) {
            JSONObject jsonRingtone = (JSONObject) jsonResult.get(getJsonKey());
            String path = jsonRingtone.getString("path");
            msg.obj = new NotificationTone(path, toneType);
        }
    }
}
