/*
 * Returns the integer in column 0 of the first row of the user-info count query, or 0 when the
 * cursor is empty, handing the cursor to closeQuietly on every path.
 */
package app.ads;

import android.database.Cursor;

final class CountQueryTask implements ManagedDatabase.TransactionBody {
    CountQueryTask() {
    }

    @Override
    public Object execute() {
        return execute33();
    }

    public Integer execute33() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().countUserInfo();
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
