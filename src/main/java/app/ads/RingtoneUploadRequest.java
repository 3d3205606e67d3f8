/*
 * Uploads a tone as the default for its own tone type with a POST, and ignores the reply.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneUploadRequest extends ToneRequest {

    private NotificationTone ringtone;

    public RingtoneUploadRequest(NotificationTone ringtone) {
        super(2113, ringtone.getToneType());
        this.ringtone = ringtone;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // The tone's name and path are nested under the type's key, so type 1 sends
        // {"ringTone":{"name":title,"path":toneId}}, with the tone id used as the path.
        JSONObject json = new JSONObject();
        JSONObject jsonRingtone = new JSONObject();
        jsonRingtone.put("name", ringtone.getTitle());
        jsonRingtone.put("path", ringtone.getToneId());
        json.put(getJsonKey(), jsonRingtone);
        return json;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) {
        // Ignore
    }
}
