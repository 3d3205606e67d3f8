/*
 * Runs a fetch for the given address through FetchTask, then opens a SearchContacts conversation
 * for the found contact's id and the phone number held here.
 */
package app.ads;

import com.galvidex.sideline.activities.SearchContacts;

public class ContactLookupTask extends FetchTask {
    final SearchContacts activity;
    final String number;

    public ContactLookupTask(SearchContacts contacts, String address, String phoneNumber) {
        super(address);
        activity = contacts;
        number = phoneNumber;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is cast to ContactAddress, so the fetch must yield that type or the cast
        // throws.
        onContactFound((ContactAddress) result);
    }

    protected void onContactFound(ContactAddress contactAddress) {
        activity.startConversationActivity(contactAddress.getId(), number, 1, 1, null, null, 0);
    }
}
