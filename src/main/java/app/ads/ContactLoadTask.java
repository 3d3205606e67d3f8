/*
 * Reads the rows for one contact in the background and sends one BlockNumberRequest per row, all
 * in a single batch started at the end.
 */
package app.ads;

import android.database.Cursor;
import android.os.AsyncTask;

public class ContactLoadTask extends AsyncTask<Void, Void, Void> {
    private long contactId;

    public ContactLoadTask(long contactId) {
        this.contactId = contactId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadContacts(params);
    }

    /**
     * Builds a batch with one request per address of the contact and starts it.
     */
    protected Void loadContacts(Void... params) {
        Cursor contactsCursor = null;

        try {
            // The second argument is passed as true together with the stored contact id.
            contactsCursor = ContactDatabase.queryByIdAndFlag(contactId, true);

            BatchRequest2 batchRequest = new BatchRequest2(1004);
            while (contactsCursor.moveToNext()) {
                // Column 0 supplies the id and column 3 the address. Column 4 picks the kind: 1
                // gives "phone" and any other value gives "email".
                batchRequest.addRequestArray(new ApiRequest[]{new BlockNumberRequest(contactsCursor.getLong(0), contactsCursor.getString(3),
                        contactsCursor.getInt(4) == 1 ? "phone" : "email")});
            }

            batchRequest.start();
        } finally {
            // Runs even when the query or the batch throws. closeQuietly also accepts the null
            // cursor left when the query itself fails.
            DbUtils2.closeQuietly(contactsCursor);
        }
        return null;
    }
}
