/*
 * Sets up two backend accounts that each text the new account. It then picks both numbers in
 * SearchContacts and sends one text, checking that the app opens a conversation whose mode is 2
 * and that each member's inbox gets that text as a flagshipGroup message. Next, a group made by
 * jon on the backend sends a text, and the test finds that thread in the inbox and opens it,
 * expecting the same mode. The inbox counts (2, then 4) depend on every thread created earlier in
 * the test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.InstantReply;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two recipients make a group on the server, and the first text reaches both members; a group another made opens too. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageJobTest {

    @Test
    public void twoRecipientsGetAGroupAndItsText() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String jon = backend.createAccount("jon", "secret2", "12125550172");
        String kim = backend.createAccount("kim", "secret3", "12125550173");
        AppDriver app = AppDriver.start();
        app.signUp("ida", "secret1");
        String mine = app.takeFirstNumber();
        backend.sendText(jon, mine, "hi");
        backend.sendText(kim, mine, "yo");
        Recents inbox = app.waitFor(Recents.class);
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        // pullInboxUntil keeps pulling the inbox until both incoming threads show, not counting
        // header rows.
        app.pullInboxUntil("two threads", () -> threads.getCount() - threads.getHeaderViewsCount() == 2);
        // An InstantReply screen comes up for the incoming texts, and backing out of it returns to
        // the inbox.
        app.waitFor(InstantReply.class);
        app.back();
        shadowOf(inbox).clickMenuItem(1);

        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        EditText field = (EditText) app.find(R.id.et_search_contacts);
        // Each fragment is appended to the field, not set, and the list must narrow to exactly one
        // row before its first row is picked.
        for (String number : new String[] {"0172", "0173"}) {
            field.append(number);
            app.waitUntil("the filtered list", () -> contacts.getCount() == 1);
            shadowOf(contacts).performItemClick(0);
            // A 100 ms pause lets the app handle each pick before the next fragment is typed.
            app.pass(100);
        }
        app.type(R.id.et_compose_message, "hello group");
        app.click(R.id.btn_compose_send);
        Conversation group = app.waitFor(Conversation.class);
        // Conversation.getMode must give 2 for the conversation opened by sending to two picked
        // numbers.
        assertEquals(2, Conversation.getMode(group));
        for (String member : new String[] {jon, kim}) {
            app.waitUntil("the group text", () -> backend.inbox(member).getJSONArray("recMessages").length() == 1);
            JSONObject text = backend.inbox(member).getJSONArray("recMessages").getJSONObject(0);
            assertEquals("hello group", text.getString("messageText"));
            assertEquals("flagshipGroup", text.getString("messageType"));
        }

        // a group jon made: its text reaches this account, and its conversation opens and stays with its members
        backend.sendText(jon, backend.createGroup(jon, "12125550173", mine), "from jon's group");
        app.back();
        // Four threads are expected: jon's, kim's, the group sent above, and jon's group.
        app.pullInboxUntil("its thread", () -> threads.getCount() - threads.getHeaderViewsCount() == 4);
        int row = threads.getHeaderViewsCount();
        // Thread order isn't assumed. Rows are scanned from the first one after the headers until
        // column 12 of the row's cursor holds jon's group text.
        while (!"from jon's group".equals(((Cursor) threads.getItemAtPosition(row)).getString(12))) {
            row++;
        }
        shadowOf(threads).performItemClick(row);
        Conversation theirs = app.waitFor(Conversation.class);
        // The check requires this conversation to be on top, so the description comes from it and
        // not from another screen.
        app.waitUntil("its text in it", () -> app.top() == theirs && app.describe().contains("from jon's group"));
        assertEquals(2, Conversation.getMode(theirs));
    }
}
