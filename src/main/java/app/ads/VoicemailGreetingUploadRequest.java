/*
 * Sends a voicemail greeting as a POST whose body is raw WAV audio instead of JSON, and parses the
 * reply the same way the get request does.
 */
package app.ads;

import org.json.JSONObject;

public class VoicemailGreetingUploadRequest extends VoicemailGreetingRequest {

    protected VoicemailGreetingUploadRequest() {
        super(0, null);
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
        return "POST";
    }

    @Override
    public void configureConnection(HttpConnection2 connection) throws Throwable {

        // The three headers are added before onConfigure runs, and the body is attached last, only
        // when audioData is non-null.
        connection.addHeader("x-rest-method", getRestMethod());
        connection.addHeader("Content-Type", "audio/x-wav");
        connection.addHeader("Content-Encoding", "binary");

        onConfigure(connection);
        
        if (audioData != null) {
            connection.setBody(audioData);
        }
    }
    
    private byte[] audioData;
    
    public byte[] getAudioData() {
        return audioData;
    }

}
