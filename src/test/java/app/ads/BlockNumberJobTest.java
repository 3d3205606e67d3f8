/*
 * End-to-end Robolectric test against a stub backend. One account texts another, the receiver acts
 * from the conversation's menu, and the test checks that the thread leaves the inbox and that a
 * later text is not delivered.
 */
package app.ads;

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

/** Blocking a contact from its conversation stops its texts and removes the conversation. */
@RunWith(RobolectricTestRunner.class)
public class BlockNumberJobTest {

    @Test
    public void aBlockedNumberIsGoneAndCanNoLongerText() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String pam = backend.createAccount("pam", "secret1", "12125550201");
        String quin = backend.createAccount("quin", "secret2", "12125550202");
        backend.sendText(quin, "12125550201", "hi pam");
        AppDriver app = AppDriver.start();
        app.logIn("pam", "secret1");
        Recents inbox = app.waitFor(Recents.class);
        inbox.onRefresh();
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        // Header rows are subtracted, so the count reaches 1 when exactly the one conversation is
        // listed.
        app.waitUntil("the thread", () -> threads.getCount() - threads.getHeaderViewsCount() == 1);
        // The position equals the header count, which is the first conversation row.
        shadowOf(threads).performItemClick(threads.getHeaderViewsCount());

        shadowOf(app.waitFor(Conversation.class)).clickMenuItem(2);
        app.waitFor(Recents.class);
        app.waitUntil("the empty inbox", () -> threads.getCount() == threads.getHeaderViewsCount());
        backend.sendText(quin, "12125550201", "still there?");
        // The backend inbox still holds one message, so the text sent after the menu action never
        // arrived.
        assertEquals(1, backend.inbox(pam).getJSONArray("recMessages").length());
    }
}
