/*
 * Opens the call feedback screen for one finished call, with the dialed number and SIP call id as
 * extras, unless the voice manager reports that the call screen is still showing.
 */
package app.ads;

import android.content.Intent;

import com.galvidex.sideline.activities.CallFeedback;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.voice.managers.VoiceManager;

public class CallFeedbackRunnable implements Runnable {
    final TFActivity activity;
    final String calledPhone;
    final String sipCallId;

    public CallFeedbackRunnable(TFActivity tfActivity, String phone, String callId) {
        activity = tfActivity;
        calledPhone = phone;
        sipCallId = callId;
    }

    @Override
    public void run() {
        // While the call screen is visible, nothing is started, and this runnable does not retry
        // on its own.
        if (!VoiceManager.getInstance().isCallScreenVisible()) {
            Intent intent = new Intent(activity, CallFeedback.class);
            intent.putExtra("calledPhone", calledPhone);
            intent.putExtra("sipCallId", sipCallId);
            activity.startActivity(intent);
        }
    }
}
