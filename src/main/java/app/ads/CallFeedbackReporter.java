/*
 * Keeps one process-wide reporter that sends voice call quality feedback and stores a failed
 * feedback body so it can be resent later. submit starts a fresh VoiceFeedbackRequest. If call
 * statistics were handed in beforehand through setCallStatistics, submit also starts a
 * CallLogRequest carrying the rating. onRequestCompleted clears the stored body after a stored one
 * succeeds, saves the pending body after a fresh one fails, and resends on the other message it
 * listens for.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.voice.system.CallStatisticsSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallFeedbackReporter implements RequestListener2 {
    private static CallFeedbackReporter instance;
    private VoiceFeedbackRequest pendingFeedback;
    private CallStatisticsSnapshot callStatistics;

    private CallFeedbackReporter(){
        // Registers with priority -1 for message 2110, the same number VoiceFeedbackRequest passes
        // to its superclass, and for message 1049.
        RequestService2.getInstance().addListenerWithPriority(2110, this, -1);
        RequestService2.getInstance().addListenerWithPriority(1049, this, -1);
    }

    public static CallFeedbackReporter getInstance(){
        // Created lazily on the first getInstance call, which right away tries to resend any
        // stored feedback.
        if (instance == null){
            instance = new CallFeedbackReporter();
            instance.sendStoredFeedback();
        }

        return instance;
    }

    public void submit(VoiceFeedbackRequest.CallQuality rating, String[] reasons, String voicePhoneNumber, String sipCallId){
        pendingFeedback = new VoiceFeedbackRequest(voicePhoneNumber, rating, reasons, sipCallId);
        pendingFeedback.startWithListener(this);
        // Statistics are used once. They are cleared after the log request starts, so a second
        // submit without a new setCallStatistics sends feedback only.
        if (callStatistics != null) {
            new CallLogRequest(callStatistics, rating).start();
            callStatistics = null;
        }
    }

    private void sendStoredFeedback(){
        // Does nothing when calling is disabled; otherwise an empty stored string means no
        // feedback is waiting.
        if (!PhoneUtils.isCallingEnabled()) return;

        String request = AccountManagerHolder.getInstance4().getVoiceFeedbackRequest();
        if (!TextUtils.isEmpty(request)){
            new VoiceFeedbackRequest(request).startWithListener(this);
        }
    }

    @Override
    public void onRequestCompleted(Task2 request, Message msg){
        if (msg.what == 2110){
            VoiceFeedbackRequest feedbackRequest = (VoiceFeedbackRequest) request;
            // A request built from stored raw JSON clears the store only on success, so a failed
            // resend keeps the body for the next attempt.
            if (feedbackRequest.hasRawJson()){
                if (!MessageCodes.isErrorMessage(msg)) {
                    AccountManagerHolder.getInstance4().setVoiceFeedbackRequest("");
                }
            }
            else if (MessageCodes.isErrorMessage(msg)){
                try {
                    JSONObject json = pendingFeedback.buildCallerTrace();
                    String rawJson = json.toString();
                    //Preserve the request if it didn't succeed.
                    AccountManagerHolder.getInstance4().setVoiceFeedbackRequest(rawJson);
                } catch (JSONException ignored) {
                }
            }
        }
        else if (msg.what == 1049){
            // Message 1049 triggers another attempt to resend the stored body.
            sendStoredFeedback();
        }
    }

    public void setCallStatistics(CallStatisticsSnapshot callStatistics) {
        this.callStatistics = callStatistics;
    }
}
