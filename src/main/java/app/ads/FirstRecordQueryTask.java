package app.ads;

import android.database.Cursor;

final class FirstRecordQueryTask implements ManagedDatabase.TransactionBody {

    @Override
    public Object execute() {
        return queryOldest();
    }

    /**
     * Returns the oldest stored error report, or null when there is none.
     */
    public ChatThread queryOldest() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getOldestErrorReport();
            return cursor.moveToFirst() ? ChatThreadListQueryTask.toRecord(cursor) : null;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
