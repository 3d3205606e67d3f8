package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.stubserver.Backend;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A number typed on the Dialpad is called, the CallScreen shows it connected, the call begun and the ended call are logged under the engine's call id and the balance refreshed. */
@RunWith(RobolectricTestRunner.class)
public class DialpadCallJobTest {

    private static final int[] KEYS = {R.id.dialkey_zero, R.id.dialkey_one, R.id.dialkey_two, R.id.dialkey_three, R.id.dialkey_four,
            R.id.dialkey_five, R.id.dialkey_six, R.id.dialkey_seven, R.id.dialkey_eight, R.id.dialkey_nine};

    /** Opens the Dialpad from the drawer, dials the number and waits on the CallScreen until the call is connected. */
    public static PTAPICallBase callFromDialpad(AppDriver app, String number) throws Exception {
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        for (char digit : number.toCharArray()) {
            app.click(KEYS[digit - '0']);
        }
        app.click(R.id.tv_dialpad_call);
        app.waitFor(CallScreen.class);
        TextView status = (TextView) app.find(R.id.status);
        app.waitUntil("the call timer", () -> status.getText().toString().startsWith("00:"));
        return VoiceManager.getInstance().getActiveCall();
    }

    @Test
    public void aDialledNumberIsCalledAndTheEndedCallIsLogged() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        PTAPICallBase call = callFromDialpad(app, "2125550199");
        assertEquals(CallState.ESTABLISHED, call.getNotifiedCallState());
        assertEquals("(212) 555-0199", ((TextView) app.find(R.id.contact_name)).getText().toString());

        app.click(R.id.end_call);
        app.waitFor(Dialpad.class);
        Backend backend = AppDriver.servers().backend;
        app.waitUntil("the call begun and logged", () -> backend.received("/voice/call/begin").size() == 1
                && backend.received("/log/call").size() == 1);
        JSONObject begin = new JSONObject(backend.received("/voice/call/begin").get(0));
        assertEquals("+12125550199", begin.getString("phoneNumber"));
        assertEquals(call.getCallId(), begin.getString("callId"));
        assertEquals(call.getCallId(), new JSONObject(backend.received("/log/call").get(0)).getString("callId"));
        // 5 s after the call the balance is fetched again.
        app.waitUntil("the balance asked for", () -> !backend.received("/voice/balance").isEmpty());
    }
}
