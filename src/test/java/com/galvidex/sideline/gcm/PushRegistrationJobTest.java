/*
 * Logs in an account with a text waiting and refreshes the inbox. It checks that the app starts
 * exactly one outside intent, the GCM register action. It then broadcasts a registration answer
 * with a token and waits for a request to the backend's /my path whose body carries that token.
 */
package com.galvidex.sideline.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Texts arriving with no push behind them make the app register for push; the token GCM
 * answers with is stored and saved in the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationJobTest {

    @Test
    public void theRegistrationTokenReachesTheProfile() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("xia", "secret1", "12125550241");
        backend.sendText(backend.createAccount("yul", "secret2", "12125550242"), "12125550241", "hi");
        Context context = RuntimeEnvironment.getApplication();
        // A com.google account is added to the shadowed AccountManager before the app starts, so
        // it is present from launch.
        shadowOf(AccountManager.get(context)).addAccount(new Account("xia@mail.example", "com.google"));
        AppDriver app = AppDriver.start();
        app.logIn("xia", "secret1");
        Recents inbox = app.waitFor(Recents.class);
        // Calling onRefresh directly pulls the inbox, so the waiting text arrives without any
        // push.
        inbox.onRefresh();
        // Exactly one outside intent is expected, and the next line pins its action.
        app.waitUntil("the registration request", () -> app.startedOutside().size() == 1);
        assertEquals("com.google.android.c2dm.intent.REGISTER", app.startedOutside().get(0).getAction());

        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("registration_id", "token-xia"));
        // All bodies received on /my are stringified together, so the token may be in any of them.
        app.waitUntil("the profile save that carries the token",
                () -> backend.received("/my").toString().contains("\"notificationToken\":\"token-xia\""));
    }
}
