/*
 * Simulates two incoming calls through the voice library on a registered account. The first is
 * answered, held until the timer runs, and ended; the second is declined. After each call the app
 * lands on a Conversation whose description names the caller. The declined call ends terminated
 * without ever having an established date.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.library.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An incoming call opens the CallScreen with the caller; one is answered and talked on, another declined. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallJobTest {

    @Test
    public void anIncomingCallIsAnsweredAndAnotherDeclined() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        // The caller is given as 1 followed by ten digits, and the CallScreen shows it as (312)
        // 555-0123.
        Library.simulateIncomingCall("13125550123");
        app.waitFor(CallScreen.class);
        assertEquals("(312) 555-0123", ((TextView) app.find(R.id.contact_name)).getText().toString());
        app.click(R.id.answer_button);
        TextView status = (TextView) app.find(R.id.status);
        app.waitUntil("the call timer", () -> status.getText().toString().startsWith("00:"));
        assertEquals(CallState.ESTABLISHED, VoiceManager.getInstance().getActiveCall().getNotifiedCallState());
        app.click(R.id.end_call);
        app.waitFor(Conversation.class);
        // describe() is also the failure message, so a failed check prints what the screen held.
        assertTrue(app.describe(), app.describe().contains("13125550123"));

        Library.simulateIncomingCall("13125550124");
        app.waitFor(CallScreen.class);
        // The call is captured while the CallScreen is up, so its state can still be checked after
        // the decline.
        PTAPICallBase declined = VoiceManager.getInstance().getActiveCall();
        app.click(R.id.decline_button);
        app.waitFor(Conversation.class);
        assertTrue(app.describe(), app.describe().contains("13125550124"));
        assertEquals(CallState.TERMINATED, declined.getNotifiedCallState());
        // A null established date shows that the declined call never connected.
        assertNull(declined.getCallEstablishedDate());
    }
}
