/*
 * Fetches a feedback proportion with an HTTPS GET under id 2109 and stores it in message.obj as a
 * FeedbackProbability.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProbabilityRequest extends ApiRequest {
    public FeedbackProbabilityRequest() {
        super(2109, "/voice/feedbackProbability");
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
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        // getDouble throws JSONException when proportion is missing or not numeric; the cast to
        // float drops precision.
        float proportion = (float) object.getDouble("proportion");
        message.obj = new FeedbackProbability(proportion);
    }

    public class FeedbackProbability {
        private float proportion;

        public FeedbackProbability(float proportion) {
            this.proportion = proportion;
        }

        public float getProportion() {
            return this.proportion;
        }
    }
}
