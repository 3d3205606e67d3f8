/*
 * Logs an account in so it registers for push, then drives the app's push self-test by hand. Each
 * alarm the app schedules is found by its intent action and fired through Robolectric's alarm
 * shadow, and the stub backend's received bodies are read. The first alarm makes the app request a
 * test push carrying the token. A push that arrives before the second alarm is not the test push,
 * so the tracking report must show both a timeout and that another push came.
 */
package com.galvidex.sideline.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.stubserver.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A new push registration is tested: the app's alarm asks the server for a test push to the
 * token, and when none comes before the test's alarm (another push did), the app reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSelfTestJobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void aNewRegistrationIsTested() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("zed", "secret1", "12125550251");
        // Amy's account is created inline and its result is passed as the sender; the text is
        // addressed to zed's number so it is waiting at login.
        backend.sendText(backend.createAccount("amy", "secret2", "12125550252"), "12125550251", "hi");
        shadowOf(AccountManager.get(context)).addAccount(new Account("zed@mail.example", "com.google"));
        AppDriver app = AppDriver.start();
        app.logIn("zed", "secret1");
        app.waitFor(Recents.class);
        // the texts found at login make the app register for push, and GCM answers
        app.waitUntil("the registration request", () -> app.startedOutside().size() == 1);
        // setPackage aims the broadcast at this app alone; the token given here is the one later
        // expected in the test-push body.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("registration_id", "token-zed"));

        app.waitUntil("the test alarm", () -> alarm("com.galvidex.textfree.GET_PUSH_NOTIFICATION") != null);
        // fireAlarm runs the alarm's PendingIntent immediately, whatever its scheduled time, so no
        // clock has to be advanced.
        shadowOf(alarms).fireAlarm(alarm("com.galvidex.textfree.GET_PUSH_NOTIFICATION"));
        app.waitUntil("the test push request", () -> !backend.received("/test/pushNotification").isEmpty());
        assertEquals("token-zed", new JSONObject(backend.received("/test/pushNotification").get(0)).getString("notificationToken"));

        app.waitUntil("the timeout alarm", () -> alarm("com.galvidex.textfree.TRACK_PUSH_NOTIFICATION") != null);
        // This push comes after the test push was requested, and the report below counts it as
        // another one rather than the awaited push.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("from", "gcm"));
        // Lets the app handle that push before the timeout alarm is fired.
        app.pass(500);
        // the test's time passes
        shadowOf(alarms).fireAlarm(alarm("com.galvidex.textfree.TRACK_PUSH_NOTIFICATION"));
        app.waitUntil("the report", () -> !backend.received("/test/pushNotification/tracking").isEmpty());
        JSONObject report = new JSONObject(backend.received("/test/pushNotification/tracking").get(0));
        // Both counters are 1: the test push never came before the timeout, and one other push
        // arrived meanwhile.
        assertEquals(1, report.getInt("pushTimedout"));
        assertEquals(1, report.getInt("gotAnotherOne"));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent has the given action,
     * or null while none is scheduled; the waits above poll it until it is non-null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
