/*
 * Checks that text typed into a conversation and left unsent is saved as the thread's draft in the
 * local database, and comes back when the thread is reopened. It then checks that deleting the
 * conversation from its menu empties the inbox and marks the message deleted on the backend.
 * Before the app starts, the backend holds one text for ned, so one thread is expected after the
 * refresh.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unsent text stays as the thread's draft; deleting the conversation removes it everywhere. */
@RunWith(RobolectricTestRunner.class)
public class DeleteConversationJobTest {

    @Test
    public void aDraftIsKeptAndTheDeletedConversationGoes() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String ned = backend.createAccount("ned", "secret1", "12125550191");
        backend.sendText(backend.createAccount("ola", "secret2", "12125550192"), "12125550191", "hi ned");
        AppDriver app = AppDriver.start();
        app.logIn("ned", "secret1");
        Recents inbox = app.waitFor(Recents.class);
        // Calling onRefresh directly makes the inbox pull the server's text without waiting for a
        // scheduled pull.
        inbox.onRefresh();
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        // Header rows count in the ListView, so threads are getCount minus headers, and position
        // getHeaderViewsCount is the first thread.
        app.waitUntil("the thread", () -> threads.getCount() - threads.getHeaderViewsCount() == 1);

        shadowOf(threads).performItemClick(threads.getHeaderViewsCount());
        Conversation conversation = app.waitFor(Conversation.class);
        // Typing waits until the conversation fragment reports a positive thread id.
        app.waitUntil("the thread's details", () -> ((ConversationFragment) conversation.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_conversation")).getThreadId() > 0);
        app.type(R.id.et_compose_message, "see you");
        app.back();
        app.waitFor(Recents.class);
        // Counts thread rows whose draft_message equals the typed text. A count of exactly 1 means
        // the draft was saved when the screen was left.
        app.waitUntil("the saved draft", () -> DatabaseUtils.longForQuery(MessagingDatabase.getInstance().helper.getReadableDatabase(),
                "SELECT count(*) FROM thread WHERE draft_message = ?", new String[] {"see you"}) == 1);
        shadowOf(threads).performItemClick(threads.getHeaderViewsCount());
        app.waitFor(Conversation.class);
        app.waitUntil("the draft", () -> "see you".equals(((TextView) app.find(R.id.et_compose_message)).getText().toString()));

        // Menu item 1 on the conversation screen is the delete that this test relies on.
        shadowOf(app.top()).clickMenuItem(1);
        app.waitFor(Recents.class);
        // An inbox with only header rows left has no threads.
        app.waitUntil("the empty inbox", () -> threads.getCount() == threads.getHeaderViewsCount());
        // Only the first received message is checked, and its status must read deleted on the
        // server.
        app.waitUntil("the deleted state on the server", () -> "deleted".equals(
                backend.inbox(ned).getJSONArray("recMessages").getJSONObject(0).getString("messageStatus")));
    }
}
