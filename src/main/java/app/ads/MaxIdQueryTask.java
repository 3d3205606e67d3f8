package app.ads;

import android.database.Cursor;

final class MaxIdQueryTask implements ManagedDatabase.TransactionBody {

    private final boolean nativeContactId;

    MaxIdQueryTask(boolean nativeContactId) {
        this.nativeContactId = nativeContactId;
    }

    @Override
    public Object execute() {
        return queryMax();
    }

    /**
     * Returns the largest native contact id (or else contact address id), or 0 when the table is empty.
     */
    public Long queryMax() {
        Cursor cursor = null;
        try {
            cursor = nativeContactId ? MessagingDatabase.getInstance().getMaxNativeContactId()
                    : MessagingDatabase.getInstance().getMaxContactAddressId();
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
