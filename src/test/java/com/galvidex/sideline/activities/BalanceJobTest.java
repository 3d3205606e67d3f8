package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TextFreeService;

@RunWith(RobolectricTestRunner.class)
public class BalanceJobTest {

    @Test
    public void afterACallTheDialpadAndGetMinutesShowTheBalanceTheServerReports() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        Backend backend = AppDriver.servers().backend;
        String userId = TextFreeService.getInstance().getState().getUserId();
        backend.setBalance(userId, 600);
        DialpadCallJobTest.callFromDialpad(app, "2125550199");
        app.click(R.id.end_call);
        app.waitFor(Dialpad.class);

        // Five seconds after the call the app asks for its balance (BalanceWithFlagRequest).
        app.waitUntil("the balance asked for", () -> !backend.received("/voice/balance").isEmpty());
        int minutes = backend.inbox(userId).getInt("callingCreditBalance") / 60;
        TextView left = (TextView) app.find(R.id.tv_dialpad_get_minutes);
        app.waitUntil("the minutes on the Dialpad", () -> left.getText().toString().equals(minutes + " min left"));
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        assertEquals("Minutes left: " + minutes, ((TextView) app.find(R.id.balance)).getText().toString());
    }
}
