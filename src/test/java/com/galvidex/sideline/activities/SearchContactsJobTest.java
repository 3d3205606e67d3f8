package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing filters the contacts, a pick becomes a chip and its conversation opens inline. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsJobTest {

    @Test
    public void typingFiltersAndAPickOpensItsConversation() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("fay", "secret1", "12125550161");
        // createAccount returns the sender that sendText takes, so gus and hal each write to fay's
        // number before the app starts.
        backend.sendText(backend.createAccount("gus", "secret2", "12125550162"), "12125550161", "hi");
        backend.sendText(backend.createAccount("hal", "secret3", "12125550163"), "12125550161", "yo");
        AppDriver app = AppDriver.start();
        app.logIn("fay", "secret1");
        Recents inbox = app.waitFor(Recents.class);
        // onRefresh is called directly to fetch the threads. Header rows are subtracted so that
        // only the two threads are counted.
        inbox.onRefresh();
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        app.waitUntil("two threads", () -> threads.getCount() - threads.getHeaderViewsCount() == 2);
        // Menu item 1 of the inbox opens SearchContacts.
        shadowOf(inbox).clickMenuItem(1);

        SearchContacts search = app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("both contacts", () -> contacts.getCount() == 2);
        // "0163" matches only hal's number 12125550163, so the list drops from 2 to 1.
        app.type(R.id.et_search_contacts, "0163");
        app.waitUntil("the filtered list", () -> contacts.getCount() == 1);
        shadowOf(contacts).performItemClick(0);
        app.pass(100);
        // The pick replaces the typed text with the formatted number and a trailing space, the
        // chip.
        assertEquals("(212) 555-0163 ", ((TextView) app.find(R.id.et_search_contacts)).getText().toString());
        assertEquals(View.VISIBLE, app.find(R.id.conversation).getVisibility());
        // The fragment looked up by its tag shows that the conversation opened inside
        // SearchContacts.
        assertNotNull(search.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation"));
    }
}
