package app.ads;

import android.database.Cursor;

final class MaxIdQueryTask implements ManagedDatabase.TransactionBody {

    @Override
    public Object execute() {
        return queryMax();
    }

    /**
     * Returns the largest native contact id, or 0 when the table is empty.
     */
    public Long queryMax() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getMaxNativeContactId();
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
