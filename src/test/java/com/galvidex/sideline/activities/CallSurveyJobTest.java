package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.stubserver.Backend;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.library.Library;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sampled call ends on the quality survey; the rating goes out with the call's log, or the
 * log alone when the survey goes away unrated: left by Up, or closed as an incoming call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSurveyJobTest {

    @Test
    public void theRatingGivenAfterACallReachesTheServerWithTheCallLogWhichGoesAloneWhenTheSurveyGoesUnrated() throws Exception {
        Backend backend = AppDriver.servers().backend;
        // The backend samples every call; the app asks for the proportion once it has a session.
        backend.setFeedbackProportion(1);
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        app.waitUntil("the proportion asked for", () -> backend.received("/voice/feedbackProbability").size() == 1);
        PTAPICallBase leftByUp = DialpadCallJobTest.callFromDialpad(app, "2125550188");
        app.pass(1500);
        app.click(R.id.end_call);
        shadowOf(app.waitFor(CallFeedback.class)).clickMenuItem(android.R.id.home);
        app.waitUntil("the call's log", () -> backend.received("/log/call").size() == 1);
        assertEquals(leftByUp.getCallId(), new JSONObject(backend.received("/log/call").get(0)).getString("callId"));
        app.waitFor(Dialpad.class);
        app.find(R.id.phone_number_clear).performLongClick();

        // a call comes in over the next survey; as it ends the app closes that survey
        PTAPICallBase closedByTheApp = DialpadCallJobTest.callFromDialpad(app, "2125550199");
        app.pass(1500);
        app.click(R.id.end_call);
        app.waitFor(CallFeedback.class);
        Library.simulateIncomingCall("13125550123");
        app.waitFor(CallScreen.class);
        app.click(R.id.answer_button);
        PTAPICallBase incoming = VoiceManager.getInstance().getActiveCall();
        app.pass(1500);
        app.click(R.id.end_call);
        app.waitUntil("the closed survey's call log", () -> backend.received("/log/call").size() == 2);
        assertEquals(closedByTheApp.getCallId(), new JSONObject(backend.received("/log/call").get(1)).getString("callId"));

        app.waitFor(CallFeedback.class);
        shadowOf((ListView) app.find(R.id.lv_choices)).performItemClick(1);
        app.click(R.id.btn_submit);
        app.waitUntil("the rating and the call log", () -> backend.received("/voice/feedback").size() == 1
                && backend.received("/log/call").size() == 3);
        JSONObject feedback = new JSONObject(backend.received("/voice/feedback").get(0));
        assertEquals("good", feedback.getString("callQuality"));
        assertTrue(feedback.toString(), feedback.getString("calledPhone").endsWith("13125550123"));
        JSONObject log = new JSONObject(backend.received("/log/call").get(2));
        assertEquals(incoming.getCallId(), log.getString("callId"));
        assertEquals(2, log.getInt("COS"));
    }
}
