package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.contacts.DeviceContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D4: a contact picked on SearchContacts becomes a tile on the favorites grid, which opens its conversation. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void aPickedContactBecomesATile() throws Exception {
        DeviceContacts.install().add("Bob", "Builder", "(212) 555-0122");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        app.takeFirstNumber();
        app.waitUntil("the contacts sync", () -> AppDriver.servers().backend.received("/account/contacts").size() >= 2);
        app.click(R.id.favorites_button);
        MainScreen favorites = app.waitFor(MainScreen.class);
        shadowOf(favorites).clickMenuItem(1);

        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("the contact", () -> contacts.getCount() == 1);
        shadowOf(contacts).performItemClick(0);
        app.waitFor(MainScreen.class);
        ViewGroup pager = (ViewGroup) app.find(R.id.tab_pager);
        app.waitUntil("the tile", () -> pager.getChildCount() == 1 && ((ViewGroup) pager.getChildAt(0)).getChildCount() == 1);
        View tile = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        tile.performClick();
        Conversation conversation = app.waitFor(Conversation.class);
        assertEquals("Bob Builder", conversation.getIntent().getStringExtra("display_name_or_address"));
    }
}
