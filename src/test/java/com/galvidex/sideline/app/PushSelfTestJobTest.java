package com.galvidex.sideline.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.stubserver.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B8: the push self-test alarm asks the server for a test push to the registered token. */
@RunWith(RobolectricTestRunner.class)
public class PushSelfTestJobTest {

    @Test
    public void theAlarmRequestsATestPush() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("zed", "secret1", "12125550251");
        AppDriver app = AppDriver.start();
        app.logIn("zed", "secret1");
        app.waitFor(Recents.class);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("registration_id", "token-zed"));
        app.pass(500);

        context.sendBroadcast(new Intent("com.galvidex.textfree.GET_PUSH_NOTIFICATION").setPackage(context.getPackageName()));
        app.waitUntil("the test push request", () -> !backend.received("/test/pushNotification").isEmpty());
        assertEquals("token-zed", new JSONObject(backend.received("/test/pushNotification").get(0)).getString("notificationToken"));
    }
}
