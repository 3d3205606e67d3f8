/*
 * Returns the long in column 0 of the first tile row for the address id, or 0 when no row exists;
 * the cursor is handed to closeQuietly on every path.
 */
package app.ads;

import android.database.Cursor;

final class FirstLongByIdQueryTask implements ManagedDatabase.TransactionBody {
    final long id;

    FirstLongByIdQueryTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute13();
    }

    public Long execute13() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getTileByAddressId(id);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
