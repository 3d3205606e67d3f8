package com.galvidex.sideline.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new account imports the phone's contacts (later ones too) into the contacts list, and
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
        phone.add(null, null, "555-0199");
        phone.add(null, null, "+44 20 7946 0011");
        phone.add(null, null, "+44 999 123 4567");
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
        app.waitUntil("the contacts", () -> contacts.getCount() == 6);
        assertEquals("Bob Builder", name(contacts, 0));
        // a short number, or one of no country, shows as its digits (after its calling code where that
        // isn't the device's); a foreign one in international form
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.getCount(); i++) {
            names.add(name(contacts, i));
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("611", "5550199", "+44 20 7946 0011", "+449991234567")));

        // one added later comes in as the phone reports the change, with no new push registration;
        // its sync posts it (its network check comes after the posts) and not the short number again
        phone.add("Ann", "Lee", "(212) 555-0177");
        app.waitUntil("the new contact named", () -> contacts.getCount() == 7 && "Ann Lee".equals(name(contacts, 0)));
        app.waitUntil("the new contact's network check", () -> backend.received("/enum/checkPingerNetwork").toString().contains("+12125550177"));
        assertEquals(1, backend.received("/account/contacts").stream().filter(body -> body.contains("\"611\"")).count());
    }

    private static String name(ListView contacts, int position) {
        View row = contacts.getAdapter().getView(position, null, contacts);
        return ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString();
    }

    private static String posted(Backend backend, String number) {
        return backend.received("/account/contacts").stream().filter(body -> body.contains(number)).findFirst().orElse(null);
    }
}
