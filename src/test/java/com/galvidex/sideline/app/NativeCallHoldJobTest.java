/*
 * Signs up and registers the app, places a dialpad call, then imitates the carrier line going
 * off-hook and back to idle by broadcasting phone-state changes. After each broadcast it polls
 * until the call's hold flag follows.
 */
package com.galvidex.sideline.app;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.galvidex.sideline.activities.DialpadCallJobTest;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.voice.PTAPICallBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone call on the carrier line puts the VoIP call on hold at the engine, and its end resumes it. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallHoldJobTest {

    @Test
    public void aCarrierCallHoldsTheVoipCallUntilItEnds() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        PTAPICallBase call = DialpadCallJobTest.callFromDialpad(app, "2125550199");
        // Off-hook means the carrier line is busy. The hold takes effect asynchronously, so the
        // test polls rather than asserting at once.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        app.waitUntil("the call held", call::isOnHold);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        app.waitUntil("the call resumed", () -> !call.isOnHold());
    }

    /**
     * Sends the same broadcast the telephony layer would, carrying only the state extra.
     */
    private static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }
}
