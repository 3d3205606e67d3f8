package app.ads;

import android.database.Cursor;

final class FirstLongQueryTask implements ManagedDatabase.TransactionBody {

    @Override
    public Object execute() {
        return queryMax();
    }

    /**
     * Returns the largest contact address id, or 0 when the table is empty.
     */
    public Long queryMax() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getMaxContactAddressId();
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
