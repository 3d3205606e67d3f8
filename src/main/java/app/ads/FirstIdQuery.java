/*
 * Transaction body that reads the thread row for the given id through getThreadByAddressId and
 * returns its first column, or -1 when there is no row.
 */
package app.ads;

import android.database.Cursor;

final class FirstIdQuery implements ManagedDatabase.TransactionBody {
    final long threadId;

    FirstIdQuery(long threadId) {
        this.threadId = threadId;
    }

    @Override
    public Object execute() {
        return queryId();
    }

    public Long queryId() {
        MessagingDatabase database = MessagingDatabase.getInstance();
        Cursor cursor = null;

        try {
            cursor = database.getThreadByAddressId(threadId);

            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        // Reached only when the cursor has no rows. Callers treat -1 as "not found".
        return -1L;
    }
}
