package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.stubserver.Backend;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C7: a sampled call ends on the quality survey; the rating goes out with the call's log, or the
 * log alone when the survey is left with Back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSurveyJobTest {

    @Test
    public void theRatingGivenAfterACallReachesTheServerWithTheCallLogWhichGoesAloneWhenTheSurveyIsLeft() throws Exception {
        Backend backend = AppDriver.servers().backend;
        // The backend samples every call; the app asks for the proportion once it has a session.
        backend.setFeedbackProportion(1);
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        app.waitUntil("the proportion asked for", () -> backend.received("/voice/feedbackProbability").size() == 1);
        PTAPICallBase unrated = DialpadCallJobTest.callFromDialpad(app, "2125550188");
        app.pass(1500);
        app.click(R.id.end_call);
        app.waitFor(CallFeedback.class);
        app.back();
        app.waitUntil("the unrated call's log", () -> backend.received("/log/call").size() == 1);
        assertEquals(unrated.getCallId(), new JSONObject(backend.received("/log/call").get(0)).getString("callId"));
        app.waitFor(Dialpad.class);
        app.find(R.id.phone_number_clear).performLongClick();

        PTAPICallBase call = DialpadCallJobTest.callFromDialpad(app, "2125550199");
        app.pass(1500);
        app.click(R.id.end_call);
        app.waitFor(CallFeedback.class);
        shadowOf((ListView) app.find(R.id.lv_choices)).performItemClick(1);
        app.click(R.id.btn_submit);

        app.waitUntil("the rating and the call log", () -> backend.received("/voice/feedback").size() == 1
                && backend.received("/log/call").size() == 2);
        JSONObject feedback = new JSONObject(backend.received("/voice/feedback").get(0));
        assertEquals("good", feedback.getString("callQuality"));
        assertEquals("+12125550199", feedback.getString("calledPhone"));
        JSONObject log = new JSONObject(backend.received("/log/call").get(1));
        assertEquals(call.getCallId(), log.getString("callId"));
        assertEquals(2, log.getInt("COS"));
    }
}
