/*
 * Drives the app end to end against a local backend: two accounts are created, the first logs in,
 * and send() walks Recents, SearchContacts and Conversation to text the second account's number.
 * The backend's inbox confirms delivery, and the conversation list's last row is read for the sent
 * mark and for a bold text shown without its tags. A number the server refuses leaves a failed
 * mark, and tapping that mark opens the server's error dialog.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text goes from one account to another account's number (a bold one shows without its tags); a refused one shows the server's error. */
@RunWith(RobolectricTestRunner.class)
public class SendTextJobTest {

    @Test
    public void aTextReachesTheOtherAccountAndARefusedOneShowsTheServersError() throws Exception {
        Backend backend = AppDriver.servers().backend;
        // Only ben's id is kept, since only ben's inbox is read; ann just logs in.
        backend.createAccount("ann", "secret1", "12125550141");
        String ben = backend.createAccount("ben", "secret2", "12125550142");
        AppDriver app = AppDriver.start();
        app.logIn("ann", "secret1");
        app.waitFor(Recents.class);

        send(app, "2125550142", "hello ben");
        // bubble() is called again on each check, so a row not yet laid out gives null instead of
        // failing; the timestamp gets text once the message is sent.
        app.waitUntil("the bubble marked sent", () -> bubble(app) != null && bubble(app).getText().length() > 0);
        assertEquals("hello ben", backend.inbox(ben).getJSONArray("recMessages").getJSONObject(0).getString("messageText"));
        app.type(R.id.et_compose_message, "<b>see you (soon)</b>");
        app.click(R.id.btn_compose_send);
        // The conversation is still open, so the second text needs no send(); its tags are dropped
        // while the parentheses stay.
        app.waitUntil("the bold text without its tags", () -> "see you (soon)".equals(lastText(app)));

        // Returns to Recents, the screen send() first waits for.
        app.back();
        send(app, "5550100", "hello nobody");
        app.waitUntil("the bubble marked failed", () -> notSent(app) != null && notSent(app).getVisibility() == View.VISIBLE);
        notSent(app).performClick();
        app.pass(100);
        // The typed 5550100 comes back in the message as +15550100.
        assertEquals("The message could not be delivered to +15550100.", app.dialogMessage());
    }

    private static View notSent(AppDriver app) {
        // Searches the whole list, so it returns the first view in view order that has this icon.
        return app.find(R.id.messages).findViewById(R.id.iv_message_not_sent);
    }

    /** From the inbox, opens the conversation with a typed number and sends it the text. */
    static void send(AppDriver app, String number, String text) throws Exception {
        // Menu item 1 opens SearchContacts; a number that matches no contact shows the unmatched
        // row, which opens that number's conversation.
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);
        app.waitFor(SearchContacts.class);
        app.type(R.id.et_search_contacts, number);
        app.waitUntil("the typed number offered", () -> app.find(R.id.unmatched_number_container).getVisibility() == View.VISIBLE);
        app.click(R.id.unmatched_number_container);
        app.waitFor(Conversation.class);
        app.type(R.id.et_compose_message, text);
        app.click(R.id.btn_compose_send);
    }

    private static String lastText(AppDriver app) {
        ListView messages = (ListView) app.find(R.id.messages);
        // With no rows, getChildAt(-1) gives null, and both helpers pass that on as null.
        View last = messages.getChildAt(messages.getChildCount() - 1);
        TextView text = last == null ? null : (TextView) last.findViewById(R.id.conversation_message_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView bubble(AppDriver app) {
        ListView messages = (ListView) app.find(R.id.messages);
        View last = messages.getChildAt(messages.getChildCount() - 1);
        return last == null ? null : (TextView) last.findViewById(R.id.conversation_item_timestamp);
    }
}
