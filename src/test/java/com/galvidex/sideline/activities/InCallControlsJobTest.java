/*
 * Starts a connected outgoing call through the shared Dialpad helper and toggles mute and speaker
 * on the CallScreen. It checks the VoiceManager flags and the button labels. It then ends the call
 * and checks that it was terminated by the client and that both audio flags return to off.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mute and speaker on the CallScreen reach the engine; ending the call hangs up and resets the audio. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsJobTest {

    @Test
    public void muteAndSpeakerReachTheEngineAndEndHangsUp() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        PTAPICallBase call = DialpadCallJobTest.callFromDialpad(app, "2125550199");
        VoiceManager voice = VoiceManager.getInstance();
        app.click(R.id.incall_button_mute_container);
        app.click(R.id.incall_button_speaker_container);
        // Both toggles are awaited on VoiceManager, the engine side, before the labels are read.
        app.waitUntil("muted with the speaker on", () -> voice.isMuted() && voice.isSpeakerOn());
        assertEquals("Muted", ((TextView) app.find(R.id.incall_button_mute)).getText().toString());
        assertEquals("Speaker on", ((TextView) app.find(R.id.incall_button_speaker)).getText().toString());

        app.click(R.id.end_call);
        app.waitFor(Dialpad.class);
        assertEquals(CallState.TERMINATED, call.getNotifiedCallState());
        // The disposition records which side ended the call, and the end button counts as the
        // client.
        assertEquals(CallDisposition.TERMINATED_BY_CLIENT, call.getCallStatistics().getCallDisposition());
        // The audio reset is awaited rather than asserted, since it may come after the return to
        // Dialpad.
        app.waitUntil("the audio reset", () -> !voice.isMuted() && !voice.isSpeakerOn());
    }
}
