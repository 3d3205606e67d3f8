/*
 * Makes two server accounts with a text from sid to rae, then logs in as rae and refreshes the
 * inbox until the thread appears. It opens MassInvite from the menu, checks the one listed contact
 * and continues. The test expects the success dialog and finds the app's invite text as the first
 * message in sid's inbox.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checked contacts get the invite text, and a dialog tells it was sent. */
@RunWith(RobolectricTestRunner.class)
public class MassInviteJobTest {

    @Test
    public void theCheckedContactGetsTheInvite() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("rae", "secret1", "12125550211");
        String sid = backend.createAccount("sid", "secret2", "12125550212");
        // This text puts a thread from sid into rae's inbox.
        backend.sendText(sid, "12125550211", "hi rae");
        AppDriver app = AppDriver.start();
        app.logIn("rae", "secret1");
        Recents inbox = app.waitFor(Recents.class);
        inbox.onRefresh();
        ListView threads = (ListView) app.find(R.id.lv_inbox);
        // Header rows are subtracted so that only real threads are counted.
        app.waitUntil("the thread", () -> threads.getCount() - threads.getHeaderViewsCount() == 1);
        // Menu item 2 of Recents opens MassInvite.
        shadowOf(inbox).clickMenuItem(2);

        MassInvite invite = app.waitFor(MassInvite.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("the contact", () -> contacts.getCount() == 1);
        shadowOf(contacts).performItemClick(0);
        // Continue is triggered through the action mode's menu once the contact row is checked.
        invite.actionMode.getMenu().performIdentifierAction(R.id.menu_continue, 0);
        app.waitUntil("the result", () -> app.dialogMessage() != null);
        assertEquals(invite.getString(R.string.invite_successfully_sent), app.dialogMessage());
        // The first message received in sid's inbox is taken as the invite.
        JSONObject sent = backend.inbox(sid).getJSONArray("recMessages").getJSONObject(0);
        assertEquals(invite.getString(R.string.invite_message), sent.getString("messageText"));
    }
}
