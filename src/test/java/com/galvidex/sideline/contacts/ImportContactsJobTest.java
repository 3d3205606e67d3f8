package com.galvidex.sideline.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * D1: a new account imports the phone's contacts (later ones too) into the contacts list, and
 * posts them to the server once it has its number, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsJobTest {

    @Test
    public void phoneContactsShowInTheContactsListAndArePostedOnce() throws Exception {
        Backend backend = AppDriver.servers().backend;
        DeviceContacts phone = DeviceContacts.install();
        phone.add("Bob", "Builder", "(212) 555-0122");
        phone.add("Cy", "Young", "(212) 555-0133");
        phone.add(null, null, "611");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        // imported at the sign-up, before the account has the number it needs to post them
        app.waitUntil("the import", phone::namesRead);
        app.takeFirstNumber();
        app.waitUntil("the post", () -> posted(backend, "+12125550122") != null);
        String post = posted(backend, "+12125550122");
        assertTrue(post, post.contains("+12125550133") && post.contains("[\"611\""));
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);

        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("the contacts", () -> contacts.getCount() == 3);
        assertEquals("Bob Builder", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString());
        // a short number shows as its digits
        assertEquals("611", ((TextView) contacts.getChildAt(2).findViewById(R.id.tv_contact_name)).getText().toString());

        // one added later comes in as the phone reports the change, with no new push registration;
        // its sync posts it (its network check comes after the posts) and not the short number again
        phone.add("Ann", "Lee", "(212) 555-0177");
        app.waitUntil("the new contact named", () -> contacts.getCount() == 4
                && "Ann Lee".equals(((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString()));
        app.waitUntil("the new contact's network check", () -> backend.received("/enum/checkPingerNetwork").toString().contains("+12125550177"));
        assertEquals(1, backend.received("/account/contacts").stream().filter(body -> body.contains("\"611\"")).count());
    }

    private static String posted(Backend backend, String number) {
        return backend.received("/account/contacts").stream().filter(body -> body.contains(number)).findFirst().orElse(null);
    }
}
