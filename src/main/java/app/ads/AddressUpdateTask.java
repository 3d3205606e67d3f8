/*
 * Deletes the contact address whose id is the first task parameter. It then asks ContactDatabase
 * for a group id by that address id, and if that id is positive it resets that group's state to 0.
 */
package app.ads;

import android.os.AsyncTask;

public class AddressUpdateTask extends AsyncTask<Long, Void, Void> {
    @Override
    protected Void doInBackground(Long... params) {
        Preconditions.check(BuildFlags.DEBUG && params != null && params.length > 0,
                "missing contact address id for async task");

        // Only the first parameter is used, and any further ids are ignored.
        final long addressId = params[0];

        ContactDatabase.deleteContactAddress(addressId);

        final long groupId = ContactDatabase.queryLongByAddressId(addressId);
        if (groupId > 0) {
            ContactDatabase.updateStateById(groupId, (byte) 0);
        }

        return null;
    }
}
