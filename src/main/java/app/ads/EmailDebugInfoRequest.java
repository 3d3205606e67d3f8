/*
 * Posts debug text together with the installation id, either as a SIP trace or addressed to an
 * email with a subject, depending on the flag fixed at construction.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDebugInfoRequest extends ApiRequest {

    private String email;
    private String subject;
    private String debugInfo;
    private boolean sipTrace;

    public EmailDebugInfoRequest(String email, String subject, String debugInfo, boolean isSipTrace){
        super(2019, "/emailDebugInfo");
        this.email = email;
        this.subject = subject;
        this.debugInfo = debugInfo;
        this.sipTrace = isSipTrace;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("debugInfo", debugInfo);
        json.put("installationId", DeviceSettings2.getInstance().getIid());
        // In SIP trace mode, email and subject are not sent at all; only the sipTrace value 1
        // marks the body.
        if (sipTrace){
            json.put("sipTrace", 1);
        }
        else {
            json.put("email", email);
            // The subject gets a colon and space appended, so Crash becomes "Crash: ". A null or
            // empty subject is sent as an empty string.
            json.put("subject", TextUtils.isEmpty(subject) ? "" : subject + ": ");
        }

        return json;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg){
        // Only SIP trace requests set msg.arg1 to 2047; email requests leave it unchanged.
        if (sipTrace){
            msg.arg1 = 2047;
        }
    }
}
