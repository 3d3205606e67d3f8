/*
 * Wraps a SearchContacts contact update in a Runnable and calls updateContacts for the held
 * activity each time it runs.
 */
package app.ads;

import com.galvidex.sideline.activities.SearchContacts;

public class ContactsLoadRunnable implements Runnable {
    final SearchContacts activity;

    public ContactsLoadRunnable(SearchContacts contacts) {
        activity = contacts;
    }

    @Override
    public void run() {
        SearchContacts.updateContacts(activity);
    }
}
