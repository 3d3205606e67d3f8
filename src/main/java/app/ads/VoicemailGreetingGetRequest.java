/*
 * Fetches the voicemail greeting with an HTTPS GET and no body; the inherited handleResult turns
 * the reply into a GreetingResult.
 */
package app.ads;

import org.json.JSONObject;

public class VoicemailGreetingGetRequest extends VoicemailGreetingRequest {

    public VoicemailGreetingGetRequest() {
        super(2085, "/voice/voicemail/greeting");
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
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }
}
