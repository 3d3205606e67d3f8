/*
 * Reports the outcome of a push notification test. The body holds the base device fields, the test
 * id, whether the push timed out and its delay, plus details of the last network connection when
 * one is recorded. PushTrackingData holds those results and round-trips through toString and
 * fromJson, so it can be stored as a string and rebuilt.
 */
package app.ads;

import android.net.ConnectivityManager;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTrackingRequest extends DeviceRegistrationRequest {

    private PushTrackingData data;

    public PushTrackingRequest(PushTrackingData data) {
        super(2148, "/test/pushNotification/tracking");
        this.data = data;
    }

    public PushTrackingData getData() {
        return data;
    }

    @Override
    protected int getAuthorisationLevel() {
        return 6;
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject jsonParams = super.buildCallerTrace();
        jsonParams.put("testId", data.getTestId());
        // Booleans go into the body as 1 or 0, unlike the true/false that
        // PushTrackingData.toString writes.
        jsonParams.put("pushTimedout", data.isPushTimedout() ? 1 : 0);
        jsonParams.put("delay", data.getDelay());

        int type = AccountManagerHolder.getInstance4().getLastConnectionType();
        // Integer.MIN_VALUE is treated as no recorded connection, and then all four connection
        // keys are left out. TYPE_MOBILE is reported as "data", and every other type, not only
        // Wi-Fi, as "wifi".
        if (type != Integer.MIN_VALUE) {
            jsonParams.put("connectedNetworkType", type == ConnectivityManager.TYPE_MOBILE ? "data" : "wifi");
            jsonParams.put("connectedNetworkSSID", AccountManagerHolder.getInstance4().getLastConnectionSsid());
            // seconds since the last recorded connection
            jsonParams.put("connectedDelay", (System.currentTimeMillis() - AccountManagerHolder.getInstance4().getLastConnectionTimestamp()) / 1000);
            jsonParams.put("canConnect2GCM", AccountManagerHolder.getInstance4().isLastConnectionSuccessful());
        }

        // gotAnotherOne is sent only for a push that timed out, as 1 or 0.
        if (data.isPushTimedout()) {
            jsonParams.put("gotAnotherOne", data.isGotAnotherGCM() ? 1 : 0);
        }

        return jsonParams;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) {
        //do nothing
    }

    public static class PushTrackingData {
        private String testId;
        private boolean pushTimedout;
        private double delay;
        private boolean gotAnotherGCM;

        public PushTrackingData(String testId, boolean pushTimedout, double delay, boolean gotAnotherGCM) {
            this.testId = testId;
            this.pushTimedout = pushTimedout;
            this.delay = delay;
            this.gotAnotherGCM = gotAnotherGCM;
        }

        public String getTestId() {
            return testId;
        }

        public boolean isPushTimedout() {
            return pushTimedout;
        }

        public double getDelay() {
            return delay;
        }

        public boolean isGotAnotherGCM() {
            return gotAnotherGCM;
        }

        /**
         * A null or empty string, or malformed JSON, gives null, and the JSONException is logged
         * rather than thrown. Missing keys do not throw: optString, optBoolean and optDouble fall
         * back to "", false and NaN.
         */
        public static PushTrackingData fromJson(String json) {
            PushTrackingData data = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    Assertions.check(BuildFlags.DEBUG && obj.has("testId") && !obj.isNull("testId"), "testId is missing from json");
                    Assertions.check(BuildFlags.DEBUG && obj.has("delay") && !obj.isNull("delay"), "delay is missing from json");
                    Assertions.check(BuildFlags.DEBUG && obj.has("pushTimedout") && !obj.isNull("pushTimedout"), "pushTimedout is missing from json");
                    Assertions.check(BuildFlags.DEBUG && obj.has("gotAnotherGCM") && !obj.isNull("gotAnotherGCM"), "gotAnotherGCM is missing from json");

                    data = new PushTrackingData(obj.optString("testId"), obj.optBoolean("pushTimedout"), obj.optDouble("delay"), obj.optBoolean("gotAnotherGCM"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        public String toString() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("delay", delay);
                obj.put("testId", testId);
                obj.put("pushTimedout", pushTimedout);
                obj.put("gotAnotherGCM", gotAnotherGCM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

}
