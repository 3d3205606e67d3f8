/*
 * Uploads one call's statistics snapshot as a POST to the call log, optionally with the user's
 * quality rating, and treats any response carrying a success key as done.
 */
package app.ads;

import android.os.Build;
import android.os.Message;

import com.galvidex.voice.system.CallStatisticsSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogRequest extends ApiRequest {

    private CallStatisticsSnapshot statistics;
    private VoiceFeedbackRequest.CallQuality feedbackRating;

    /**
     * Logs the call without a rating, so no COS field is sent.
     */
    public CallLogRequest(CallStatisticsSnapshot statistics){
        this(statistics, null);
    }
    public CallLogRequest(CallStatisticsSnapshot statistics, VoiceFeedbackRequest.CallQuality feedbackRating) {
        super(2045, "/log/call");
        this.statistics = statistics;
        this.feedbackRating = feedbackRating;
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
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callId", statistics.getCallId());
        json.put("codec", statistics.getCodecUsed());
        json.put("packetSent", (statistics.getTotalPacketsSent()));
        json.put("bytesSent", statistics.getTotalBytesSent());
        json.put("packetReceived", (statistics.getTotalPacketsReceived()));
        json.put("bytesReceived", statistics.getTotalBytesReceived());
        json.put("duration", statistics.getCallDurationSeconds());
        json.put("network", statistics.getNetworkType().getValue());
        json.put("avgCallQuality", (statistics.getAverageCallQuality()));
        // COS holds the rating's numeric score, from 1 for EXCELLENT to 4 for POOR, and is left
        // out when no rating was given.
        if (feedbackRating != null){
            json.put("COS", feedbackRating.getScore());
        }
        json.put("averageJitterMsec", (statistics.getAverageJitterMsec()));
        json.put("minJitterMsec", (statistics.getMinJitterMsec()));
        json.put("maxJitterMsec", statistics.getMaxJitterMsec());
        json.put("packetsDiscarded", statistics.getTotalPacketsDiscarded());
        // Lost packets are computed here as sent minus received rather than read from the
        // snapshot. For example, 1000 sent and 950 received gives 50, and the value goes negative
        // when more packets were received than sent.
        json.put("packetsLost", statistics.getTotalPacketsSent() - statistics.getTotalPacketsReceived());
        json.put("callDisposition", statistics.getCallDisposition().getValue());
        // Build.CPU_ABI is the device's primary ABI.
        json.put("cpuArchitecture", Build.CPU_ABI);
        json.put("osVersion", DeviceSettings2.getInstance().getOsVersion());
        json.put("device", DeviceSettings2.getInstance().getDeviceModel());
        return json;
    }

    @Override
    protected void dispatchResult(JSONObject responseJson, Message msg) throws JSONException {
        // Overrides dispatch so that the presence of a success key, whatever its value, routes to
        // handleResult. Any other response goes to handleSysError.
        if (responseJson.has("success")) {
            handleResult(responseJson, msg);
        } else {
            handleSysError(responseJson, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject responseJson, Message msg){

    }
}
