/*
 * Reads the latest native external id of the given type from column 0 of the first row, and
 * returns 0 when there is no row.
 */
package app.ads;

import android.database.Cursor;

final class FirstLongByByteQueryTask implements ManagedDatabase.TransactionBody {
    final byte type;

    FirstLongByByteQueryTask(byte type) {
        this.type = type;
    }

    @Override
    public Object execute() {
        return execute29();
    }

    public Long execute29() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = db.getLatestNativeExternalId(type);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            // Runs in finally, so the cursor is closed after either return and also when reading
            // it throws.
            cursor.close();
        }
    }
}
