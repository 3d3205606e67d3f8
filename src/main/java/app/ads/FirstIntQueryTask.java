/*
 * Returns the total unread count from column 0 of the first row, or 0 when the cursor has no rows.
 */
package app.ads;

import android.database.Cursor;

final class FirstIntQueryTask implements ManagedDatabase.TransactionBody {
    FirstIntQueryTask() {
    }

    @Override
    public Object execute() {
        return execute14();
    }

    public Integer execute14() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getTotalUnreadCount();
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            // closeQuietly is reached on both returns and on exceptions, so the cursor does not
            // outlive this call.
            DbUtils2.closeQuietly(cursor);
        }
    }
}
