package com.galvidex.sideline.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.InstantReply;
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
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts go to the server, which names those on the network (at the post, and
 * later ones at a get), and a contact deleted from the phone is deleted there (its number stays).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContactsJobTest {

    @Test
    public void contactsSyncWithTheServer() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("bob", "secret1", "12125550122");
        DeviceContacts phone = DeviceContacts.install();
        phone.add(null, null, "(212) 555-0122");
        long carl = phone.add("Carl", "Ng", "(212) 555-0133");
        phone.add(null, null, "(212) 555-0144");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ivy@mail.example", "com.google"));
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        String mine = app.takeFirstNumber();
        app.waitUntil("the post", () -> backend.received("/account/contacts").toString().contains("[\"+12125550144\""));

        // dee joins and texts; the text makes the app register for push, and the registration syncs again
        backend.sendText(backend.createAccount("dee", "secret2", "12125550144"), mine, "hi");
        app.pullInboxUntil("dee's text", () -> app.describe().contains("| hi"));
        app.waitUntil("the registration request", () -> app.startedOutside().stream().anyMatch(started -> "com.google.android.c2dm.intent.REGISTER".equals(started.getAction())));
        long gets = gets(backend);
        DeviceContacts.pushRegistered("token-1");
        app.waitFor(InstantReply.class);
        app.back();
        app.waitUntil("the registration's get", () -> gets(backend) > gets);
        // the phone tells the app of the removal (the sync after the get sends it)
        phone.remove(carl);
        app.waitUntil("the delete", () -> backend.received("/account/contacts").contains("{\"phoneNumbers\":[\"+12125550133\"]}"));
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);
        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        app.waitUntil("the list", () -> contacts.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            names.add(((TextView) contacts.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        assertEquals(Arrays.asList("bob", "dee", "(212) 555-0133"), names);
    }

    // the contacts gets the server has had (a get has no body)
    private static long gets(Backend backend) {
        return backend.received("/account/contacts").stream().filter(String::isEmpty).count();
    }
}
