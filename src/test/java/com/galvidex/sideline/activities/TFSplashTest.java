/*
 * Robolectric test that relaunches TFSplash with different intents and checks where each one
 * leads. The cases are a sign-up left without a number, a plain launch, a settings deep link, a
 * set of notification extras and a tel: call. Each step relies on the state the one before it
 * left, so the order matters. Only after takeFirstNumber do the later launches reach Recents.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFSplashTest {

    @Test
    public void theStartRoutesANewInstallAUserWithoutANumberAUserADeepLinkANotificationAndACall() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);

        // Left without a number after searching near a zip, the user is sent back to pick one there.
        AssignNumber left = app.signUp("carol", "secret1");
        // Accepts AssignNumber's intro dialog so that the zip search can run.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.et_zip, "60601");
        app.click(R.id.btn_search);
        // The three backs unwind the screens, so the relaunch goes through TFSplash again while no
        // number is assigned.
        app.back();
        app.back();
        app.back();
        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A new AssignNumber, not the one left behind, shows that TFSplash routed there. The zip
        // 60601 typed before comes back in its field.
        app.waitUntil("AssignNumber again", () -> app.top() instanceof AssignNumber && app.top() != left);
        assertEquals("60601", ((TextView) app.find(R.id.et_zip)).getText().toString());
        app.takeFirstNumber();

        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(Recents.class);

        app.relaunch(new Intent(Intent.ACTION_VIEW, Uri.parse("sideline://www.app-links.example/?action=settings")));
        app.waitFor(Options.class);
        app.back();

        // The intent has no action or data; the extras alone mark a notification launch, and
        // landing_screen 2 leads to the Conversation for the address.
        app.relaunch(new Intent().putExtra("from_notification", true).putExtra("landing_screen", 2)
                .putExtra("address", "12125550199").putExtra("display_name_or_address", "Dan"));
        Conversation conversation = app.waitFor(Conversation.class);
        assertEquals("12125550199", conversation.getIntent().getStringExtra("address"));

        // A tel: intent sent through TFSplash from a signed-in state opens CallScreen.
        app.relaunch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:2125550199")));
        app.waitFor(CallScreen.class);
    }
}
