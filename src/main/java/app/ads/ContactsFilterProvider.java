/*
 * Supplies the cursor for a contact list filter by querying the contact database with the typed
 * text, the activity's filter list and two flags.
 */
package app.ads;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.galvidex.sideline.activities.SearchContacts;

public class ContactsFilterProvider implements FilterQueryProvider {
    final SearchContacts activity;

    public ContactsFilterProvider(SearchContacts contacts) {
        activity = contacts;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Both boolean flags are true only when the activity's mode is 0.
        return ContactDatabase.queryFilteredContacts(constraint.toString(), SearchContacts.getFilterList(activity), SearchContacts.getMode(activity) == 0, SearchContacts.getMode(activity) == 0);
    }
}
