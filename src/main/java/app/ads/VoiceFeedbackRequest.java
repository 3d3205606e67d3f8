/*
 * Carries voice call feedback, either as fields given at construction or as a previously saved
 * JSON body, and posts it to the feedback path. buildCallerTrace prefers the raw JSON when
 * present, which is how CallFeedbackReporter resends stored feedback. CallQuality supplies both
 * the lowercase name sent here and the numeric score used in call logs.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceFeedbackRequest extends ApiRequest {
    private String calledPhone;
    private CallQuality quality;
    String[] reasons;
    String sipCallId;
    /**
     * Set only by the single-argument constructor; when non-empty it replaces every other field in
     * the body.
     */
    String rawJson;

    public VoiceFeedbackRequest(String calledPhone, CallQuality quality, String[] reasons, String sipCallId) {
        super(2110, "/voice/feedback");
        this.calledPhone = calledPhone;
        this.quality = quality;
        this.reasons = reasons;
        this.sipCallId = sipCallId;
    }

    public VoiceFeedbackRequest(String rawJson){
        super(2110, "/voice/feedback");
        this.rawJson = rawJson;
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
    public JSONObject buildCallerTrace() throws JSONException {
        JSONObject json;
        if (!TextUtils.isEmpty(rawJson)){
            // A stored string that is not valid JSON throws JSONException here.
            json = new JSONObject(rawJson);
        }
        else {
            json = new JSONObject();
            json.put("calledPhone", calledPhone);
            // Reasons are sent as an array in the given order and left out when null; an empty
            // array is still sent.
            if (reasons != null) {
                JSONArray jsonArray = new JSONArray();
                for (String reason : reasons) {
                    jsonArray.put(reason);
                }
                json.put("reasons", jsonArray);
            }
            // quality must be non-null on this path, since toString is called on it; POOR is sent
            // as poor.
            json.put("callQuality", quality.toString());
            if (!TextUtils.isEmpty(sipCallId)) {
                json.put("sipCallId", sipCallId);
            }
        }

        return json;
    }

    public boolean hasRawJson(){
        return !TextUtils.isEmpty(rawJson);
    }

    @Override
    protected void handleResult(JSONObject responseJson, Message msg) {

    }

    public enum CallQuality{
        EXCELLENT(1),
        GOOD(2),
        ACCEPTABLE(3),
        POOR(4);

        private int score;

        private CallQuality(final int score) {
            this.score = score;
        }

        public int getScore() {
            return score;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
