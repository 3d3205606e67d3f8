package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TextFreeService;

/** A call shows the account's credit and warns when two minutes are left; the call is charged, and the Dialpad and GetMinutes show the balance the server reports. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobTest {

    @Test
    public void aCallShowsTheCreditWarnsAtTwoMinutesAndLowersTheBalanceTheScreensShow() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        Backend backend = AppDriver.servers().backend;
        String userId = TextFreeService.getInstance().getState().getUserId();
        backend.setBalance(userId, 122);
        DialpadCallJobTest.callFromDialpad(app, "2125550199");
        TextView inCall = (TextView) app.find(R.id.balance);
        app.waitUntil("the account's credit on the call screen", () -> inCall.getText().toString().equals("2 min left"));
        // Two minutes are left 2 s into the call.
        app.waitUntil("the two-minute warning", () -> app.dialogMessage() != null);
        assertEquals("Two minutes left on this call.", app.dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        app.click(R.id.end_call);
        app.waitFor(Dialpad.class);

        // Five seconds after the call the app asks for its balance (BalanceWithFlagRequest).
        app.waitUntil("the balance asked for", () -> !backend.received("/voice/balance").isEmpty());
        int seconds = backend.inbox(userId).getInt("callingCreditBalance");
        assertTrue(seconds < 122);
        TextView left = (TextView) app.find(R.id.tv_dialpad_get_minutes);
        app.waitUntil("the minutes on the Dialpad", () -> left.getText().toString().equals(seconds / 60 + " min left"));
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        assertEquals("Minutes left: " + seconds / 60, ((TextView) app.find(R.id.balance)).getText().toString());
    }
}
