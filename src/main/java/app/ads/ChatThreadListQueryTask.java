/*
 * Reads every row of the error-report cursor into ChatThread records and returns the list, both
 * directly and as a database transaction body through execute.
 */
package app.ads;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every stored error report. ErrorLogColumns gives id, timestamp, name, code, message,
 * operation, parameters, body and version, in that order.
 */
final class ChatThreadListQueryTask implements ManagedDatabase.TransactionBody {

    @Override
    public Object execute() {
        return queryAll();
    }

    public List<ChatThread> queryAll() {
        List<ChatThread> records = new ArrayList<ChatThread>();
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getErrorReports();
            while (cursor.moveToNext()) {
                records.add(toRecord(cursor));
            }
        } finally {
            // If getErrorReports throws, the cursor is still null here; otherwise it is closed
            // even when reading a row fails.
            DbUtils2.closeQuietly(cursor);
        }
        return records;
    }

    static ChatThread toRecord(Cursor cursor) {
        // Column 0 (id) is skipped, so indexes 1 to 8 are timestamp through version;
        // FirstRecordQueryTask reuses this mapping.
        return new ChatThread(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
    }
}
