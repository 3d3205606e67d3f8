/*
 * Logs in an account that already holds one unread text, opens that text's thread from the inbox
 * list, then polls the stub backend until the message's status there turns to read. The status
 * helper reads only the first entry of the account's server inbox.
 */
package com.galvidex.sideline.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login shows the account's texts, and opening one tells the server it was read (InboxStatusRequest). */
@RunWith(RobolectricTestRunner.class)
public class InboxStatusJobTest {

    @Test
    public void readingATextMarksItReadOnTheServer() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String lou = backend.createAccount("lou", "secret1", "12125550181");
        // The sender account is created inline because only its id is needed; the recipient is
        // given by lou's number.
        backend.sendText(backend.createAccount("mia", "secret2", "12125550182"), "12125550181", "hi lou");
        AppDriver app = AppDriver.start();
        app.logIn("lou", "secret1");
        app.waitFor(Recents.class);
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        // getCount includes header rows, so they are subtracted to leave exactly one thread row.
        app.waitUntil("the thread", () -> threads.getCount() - threads.getHeaderViewsCount() == 1);
        // Checked before the click, so the later read state can only come from opening the thread.
        assertEquals("unread", status(backend, lou));

        // The first thread row comes right after the headers, so its position equals the header
        // count (one header puts it at position 1).
        shadowOf(threads).performItemClick(threads.getHeaderViewsCount());
        app.waitFor(Conversation.class);
        app.waitUntil("the read state on the server", () -> "read".equals(status(backend, lou)));
    }

    private static String status(Backend backend, String user) throws Exception {
        return backend.inbox(user).getJSONArray("recMessages").getJSONObject(0).getString("messageStatus");
    }
}
