/*
 * Robolectric job test that takes a user who is signed up and has a number, sets the user's
 * balance to zero and places a call. It then follows the app's dialog to GetMinutes and back out
 * to the inbox.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TextFreeService;

/** A call the balance can't pay for ends at once with the offer to get minutes; back from GetMinutes the CallScreen closes. */
@RunWith(RobolectricTestRunner.class)
public class NoBalanceCallJobTest {

    @Test
    public void aCallWithoutMinutesEndsWithTheOfferToGetMinutes() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        AppDriver.servers().backend.setBalance(TextFreeService.getInstance().getState().getUserId(), 0);
        app.relaunch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:2125550199")));
        app.waitFor(CallScreen.class);
        app.waitUntil("the no-balance dialog", () -> app.dialogMessage() != null);
        assertEquals("You're out of minutes, so the call ended. Get minutes to keep calling.", app.dialogMessage());
        // The positive button is the one that leads to GetMinutes.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(GetMinutes.class);
        // Back from GetMinutes must land on Recents, so no call screen is left between them on the
        // stack.
        app.back();
        app.waitFor(Recents.class);
    }
}
