package com.galvidex.sideline.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1: a new account imports the phone's contacts (later ones too) into the contacts list. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsJobTest {

    @Test
    public void aPhoneContactShowsInTheContactsList() throws Exception {
        DeviceContacts phone = DeviceContacts.install();
        phone.add("Bob", "Builder", "(212) 555-0122");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        app.takeFirstNumber();
        // the contacts post is queued after the import
        app.waitUntil("the sync", () -> AppDriver.servers().backend.received("/account/contacts").size() >= 2);
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);

        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("the contact", () -> contacts.getCount() == 1);
        assertEquals("Bob Builder", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString());

        // one added later comes in as the phone reports the change, with no new push registration
        phone.add("Ann", "Lee", "(212) 555-0177");
        app.waitUntil("the new contact named", () -> contacts.getCount() == 2
                && "Ann Lee".equals(((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString()));
    }
}
