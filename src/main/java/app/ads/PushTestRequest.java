/*
 * Starts a push notification test on the server and turns the reply into a PushTestSchedule, which
 * pairs a PushTestState with a delay in milliseconds. PushTestState writes itself as JSON through
 * toString and is rebuilt with fromJson, so a running test can be stored as a string and restored
 * later. The retry count given to the constructor is carried into that state.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTestRequest extends DeviceRegistrationRequest {

    /**
     * Retry count for this attempt; the no-argument constructor uses 0.
     */
    private int retryCount;

    public PushTestRequest(int retryCount) {
        super(2147, "/test/pushNotification");
        this.retryCount = retryCount;
    }

    public PushTestRequest() {
        this(0);
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    public boolean usesGzip() {
        return true;
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject jsonParams = super.buildCallerTrace();
        // When retry is off in preferences, "retryCount" is left out of the body.
        if (AccountManagerHolder.getInstance4().isRetryGetPushNotification()) {
            jsonParams.put("retryCount", retryCount);
        }
        return jsonParams;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) throws JSONException {
        Assertions.check(BuildFlags.DEBUG && jsonResult.has("testId"), "Missing parameter testId");
        Assertions.check(BuildFlags.DEBUG && jsonResult.has("delayTime"), "Missing parameter delayTime");
        Assertions.check(BuildFlags.DEBUG && jsonResult.has("timeout"), "Missing parameter timeout");

        // Scaled by 1000, so a delayTime of 30 becomes 30000 ms. A missing key reads as 0 through
        // optLong, while timeout is copied unscaled.
        long delayTime = jsonResult.optLong("delayTime") * 1000;
        Assertions.check(BuildFlags.DEBUG && delayTime > 0, "delayTime cannot be less than 0: " + delayTime);

        // The state's start time is taken when the reply is handled, not when the request was
        // sent.
        PushTestState retVal = new PushTestState(jsonResult.optString("testId"), jsonResult.getInt("timeout"), retryCount);
        msg.obj = new PushTestSchedule(retVal, delayTime);
    }

    @Override
    protected void handleErrorResponse(JSONObject jsonResult, Message msg) throws JSONException {
        // super runs first, then msg.obj is overwritten with the delay in milliseconds as a Long,
        // so error handling still gets a wait time, or 0 when the reply has none.
        super.handleErrorResponse(jsonResult, msg);
        msg.obj = jsonResult.optLong("delayTime") * 1000;
    }

    public class PushTestSchedule {
        private PushTestState state;
        private long delay;

        public PushTestSchedule(PushTestState state, long delay) {
            this.state = state;
            this.delay = delay;
        }

        public long getDelay() {
            return delay;
        }

        public PushTestState getState() {
            return state;
        }
    }

    /**
     * Record of one running push test: its id, timeout, start time, retry count and the
     * gotAnotherGCM flag. toString and fromJson use the same five keys, so a string written by
     * toString restores an equal state.
     */
    public static class PushTestState {
        private String testId;
        private int timeout;
        private long startTime;
        private int retryCount;
        private boolean gotAnotherGCM;

        public PushTestState(String testId, int timeout, int retryCount) {
            this.testId = testId;
            this.timeout = timeout;
            this.retryCount = retryCount;
            // The start time defaults to the moment of construction; fromJson replaces it with the
            // stored value.
            this.startTime = System.currentTimeMillis();
        }

        public String getTestId() {
            return testId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * fromJson calls this only when the stored flag is true, so a false flag keeps its
         * default.
         */
        public void setGotAnotherGCM(boolean gotAnotherGCM) {
            Assertions.check(BuildFlags.DEBUG && gotAnotherGCM, "gotAnotherGCM should only be set as true");
            this.gotAnotherGCM = gotAnotherGCM;
        }

        public boolean isGotAnotherGCM() {
            return gotAnotherGCM;
        }

        public static PushTestState fromJson(String json) throws JSONException {
            PushTestState state = null;
            // A null or empty string gives null instead of a state. testId and retryCount fall
            // back to "" and 0 through optString and optInt, but a missing timeout or startTime
            // throws JSONException from getInt or getLong.
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                Assertions.check(BuildFlags.DEBUG && obj.has("testId") && !obj.isNull("testId"), "testId is missing from json");
                Assertions.check(BuildFlags.DEBUG && obj.has("startTime") && !obj.isNull("startTime"), "startTime is missing from json");
                Assertions.check(BuildFlags.DEBUG && obj.has("timeout") && !obj.isNull("timeout"), "timeout is missing from json");
                state = new PushTestState(obj.optString("testId"), obj.getInt("timeout"), obj.optInt("retryCount"));
                state.setStartTime(obj.getLong("startTime"));
                if (obj.optBoolean("gotAnotherGCM"))
                    state.setGotAnotherGCM(true);
            }
            return state;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("startTime", startTime);
                json.put("testId", testId);
                json.put("timeout", timeout);
                json.put("retryCount", retryCount);
                json.put("gotAnotherGCM", gotAnotherGCM);
            } catch (JSONException e) {
                // A failed put is only logged, and the keys written before it are still returned.
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
