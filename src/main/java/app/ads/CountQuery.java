/*
 * Transaction body that counts error reports by reading the first column of the first row of the
 * cursor from countErrorReports.
 */
package app.ads;

import android.database.Cursor;

final class CountQuery implements ManagedDatabase.TransactionBody {

    @Override
    public Object execute() {
        return queryCount();
    }

    public Integer queryCount() {
        Cursor cursor = null;
        try {

            cursor = MessagingDatabase.getInstance().countErrorReports();

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            // An empty cursor yields 0 instead of an exception, and the cursor is still closed in
            // the finally block.
            return 0;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
