/*
 * Returns column 1, not column 0, of the first related-contact-address row for the id, or 0 when
 * the cursor is empty; the cursor is handed to closeQuietly on every path.
 */
package app.ads;

import android.database.Cursor;

final class SecondLongQueryTask implements ManagedDatabase.TransactionBody {
    final long id;

    SecondLongQueryTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute24();
    }

    public Long execute24() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = db.getRelatedContactAddresses(id);
            if (cursor.moveToFirst()) {
                return cursor.getLong(1);
            }
            return 0L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
