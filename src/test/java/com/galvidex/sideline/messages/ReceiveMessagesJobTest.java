/*
 * Signs one account up and takes a number, then has a second account text it twice, pulling the
 * inbox until each text shows in the thread's unread count. It then checks the latest text, the
 * stopped spinner, the posted notification, and a reply sent from the pop-up reaching the sender's
 * server inbox. The row helper reads the first thread row after the list's headers.
 */
package com.galvidex.sideline.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.InstantReply;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pulling the inbox (its spinner stops when the fetch ends) stores what another account sent in its thread, counts it unread,
 * notifies, and the new-message pop-up answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesJobTest {

    @Test
    public void aPullStoresTheTextsInTheirThreadAndNotifies() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String dee = backend.createAccount("dee", "secret2", "12125550152");
        AppDriver app = AppDriver.start();
        app.signUp("cal", "secret1");
        // The number the new account takes; the server texts are addressed to it.
        String mine = app.takeFirstNumber();
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) app.find(R.id.swipe_refresh);

        backend.sendText(dee, mine, "first");
        // The row's first line ends with the unread count in parentheses. A missing row yields
        // null, which String.valueOf turns into "null", so the check fails instead of throwing.
        app.pullInboxUntil("the first text", () -> String.valueOf(row(threads, android.R.id.text1)).endsWith(" (1)"));
        app.waitFor(InstantReply.class);
        // The first text opens the pop-up, which is dismissed so the second pull starts from the
        // inbox.
        app.back();

        backend.sendText(dee, mine, "second");
        // The second text joins the same thread, whose count then reads (2).
        app.pullInboxUntil("the second text", () -> String.valueOf(row(threads, android.R.id.text1)).endsWith(" (2)"));
        // The row's second line shows the latest text's body.
        assertEquals("second", row(threads, android.R.id.text2));
        app.waitUntil("the pull's spinner to stop", () -> !spinner.isRefreshing());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow counts the posted notifications; exactly one is expected.
        app.waitUntil("the notification", () -> shadowOf(notifications).size() == 1);

        app.waitFor(InstantReply.class);
        // the sender shows by its number, or by the name the server gives once the app has checked the number
        app.waitUntil("the sender", () -> "second".equals(((TextView) app.find(R.id.tv_message)).getText().toString())
                && ((TextView) app.find(R.id.tv_name)).getText().toString().matches("\\+12125550152|dee"));
        app.type(R.id.et_reply, "got it");
        app.click(R.id.btn_send);
        // Dee had received nothing before, so one entry in its server inbox is the reply.
        app.waitUntil("the reply", () -> backend.inbox(dee).getJSONArray("recMessages").length() == 1);
    }

    private static String row(ListView list, int id) {
        // getChildAt counts laid-out children including headers. The header count therefore
        // indexes the first thread row, and it is null until the list has laid that row out.
        View row = list.getChildAt(list.getHeaderViewsCount());
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
