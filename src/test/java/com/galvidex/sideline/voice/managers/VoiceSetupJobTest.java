package com.galvidex.sideline.voice.managers;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Dialpad;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TextFreeService;

/** Back in the foreground with a session, the app fetches its SIP account and the softphone registers. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSetupJobTest {

    /**
     * Signs up with a number and 10 minutes on the server (a credit from support), then sends the
     * app to the background and back (1024), which sets up the SIP account; returns once the
     * softphone is registered with a usable connection.
     */
    public static AppDriver signedUpAndRegistered() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("carol", "secret1");
        app.takeFirstNumber();
        AppDriver.servers().backend.setBalance(TextFreeService.getInstance().getState().getUserId(), 600);
        app.homeAndBack();
        app.waitUntil("the softphone registered", () -> VoiceManager.getInstance().getSoftphoneAsync() != null
                && VoiceManager.getInstance().getSoftphoneAsync().isRegistered() && VoiceManager.getInstance().isConnectionGood());
        return app;
    }

    @Test
    public void backInTheForegroundTheSipAccountIsSetUpAndTheDialpadShowsAGoodConnection() throws Exception {
        AppDriver app = signedUpAndRegistered();
        Backend backend = AppDriver.servers().backend;
        assertEquals(1, backend.received("/voice/SIP/connect/p2p").size());
        assertEquals(1, backend.received("/account/phone/SIP").size());
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        assertEquals("Quality: Good", ((TextView) app.find(R.id.tv_dialpad_quality)).getText().toString());
    }
}
