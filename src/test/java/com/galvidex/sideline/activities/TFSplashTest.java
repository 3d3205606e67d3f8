package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFSplashTest {

    @Test
    public void theStartRoutesANewInstallAUserANotificationAndACall() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);

        app.signUp("carol", "secret1");
        app.takeFirstNumber();

        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(Recents.class);

        app.relaunch(new Intent().putExtra("from_notification", true).putExtra("landing_screen", 2)
                .putExtra("address", "12125550199").putExtra("display_name_or_address", "Dan"));
        Conversation conversation = app.waitFor(Conversation.class);
        assertEquals("12125550199", conversation.getIntent().getStringExtra("address"));

        app.relaunch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:2125550199")));
        app.waitFor(CallScreen.class);
    }
}
