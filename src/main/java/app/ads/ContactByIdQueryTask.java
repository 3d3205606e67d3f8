/*
 * Loads the contact address row with the given id and builds a ContactAddress from its first row,
 * or returns null when the cursor has no rows.
 */
package app.ads;

import android.database.Cursor;

final class ContactByIdQueryTask implements ManagedDatabase.TransactionBody {
    final long id;

    ContactByIdQueryTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute16();
    }

    public ContactAddress execute16() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getContactAddressById(id);
            if (cursor.moveToFirst()) {
                return new ContactAddress(cursor);
            }
            return null;
        } finally {
            // Reached on both the return and exception paths, so the cursor is handed to
            // closeQuietly even after a row has been mapped.
            DbUtils2.closeQuietly(cursor);
        }
    }
}
