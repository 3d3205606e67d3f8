package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A brand's push fetches its message and notifies; the notification opens the brand thread,
 * and the shown message and a tapped link are tracked. A brand message fetched by a pull shows in
 * the inbox, whose row opens the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandedMessagesJobTest {

    @Test
    public void aBrandMessageIsShownAndItsLinkTracked() throws Exception {
        StubServers servers = AppDriver.servers();
        String uma = servers.backend.createAccount("uma", "secret1", "12125550221");
        servers.backend.postBranded(uma, "Acme", "Deals at <a href=\"http://127.0.0.1/deal\">our shop</a>");
        AppDriver app = AppDriver.start();
        app.logIn("uma", "secret1");
        app.waitFor(Recents.class);
        // the login is done once the account's profile (its country, which tracking sends) is loaded
        TextView name = (TextView) app.find(R.id.profile_name);
        app.waitUntil("the server's name on the card", () -> "uma".equals(name.getText().toString()));
        app.homeAndBack();
        app.waitUntil("the ad server's settings", () -> servers.ads.count("connect") > 0);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("bsmId", "Acme").putExtra("bsmName", "Acme").putExtra("message", "Deals at our shop"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notification.contentIntent.send();

        app.waitFor(BSMConversation.class);
        app.waitUntil("the message tracked", () -> servers.ads.count("bsm") == 1);
        TextView message = (TextView) app.top().findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]);
        Layout layout = message.getLayout();
        float x = layout.getPrimaryHorizontal(offset) + message.getTotalPaddingLeft() + 1;
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + message.getTotalPaddingTop() + 1;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            message.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        app.waitUntil("the click tracked", () -> servers.ads.count("bsm") == 2);
        app.waitUntil("the link opened", () -> !app.startedOutside().isEmpty());
        assertEquals("http://127.0.0.1/deal", app.startedOutside().get(0).getDataString());

        // A brand message that arrives by pull (no push) shows in the inbox, and its row opens the thread.
        servers.backend.postBranded(uma, "Bolt", "Bolt news");
        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(Recents.class).onRefresh();
        app.waitUntil("the brand's row", () -> app.describe().contains("| Bolt (1) | Bolt news"));
        // the row by its name, wherever the list puts it (once, in CI, the first row opened Acme)
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        int bolt = 0;
        while (!((TextView) threads.getChildAt(bolt).findViewById(android.R.id.text1)).getText().toString().startsWith("Bolt")) {
            bolt++;
        }
        shadowOf(threads).performItemClick(bolt);
        app.waitFor(BSMConversation.class);
        assertEquals("Bolt news", ((TextView) app.find(R.id.tv_message)).getText().toString());
    }
}
