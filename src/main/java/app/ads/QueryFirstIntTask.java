/*
 * Returns the first column of the first row from countConversationItems, or 0 when the cursor has
 * no rows.
 */
package app.ads;

import android.database.Cursor;

final class QueryFirstIntTask implements ManagedDatabase.TransactionBody {
    @Override
    public Object execute() {
        return queryFirstInt();
    }

    public Integer queryFirstInt() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().countConversationItems();
            if (cursor.moveToFirst()) {
                return Integer.valueOf(cursor.getInt(0));
            }
        } finally {
            // Closes the cursor on every path, including after the value has been read for the
            // return.
            DbUtils2.closeQuietly(cursor);
        }
        return Integer.valueOf(0);
    }
}
