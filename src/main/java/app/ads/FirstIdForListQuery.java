/*
 * Transaction body that looks up group ids for a list of contact ids and returns the first column
 * of the first row, or -1 when there are no rows.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class FirstIdForListQuery implements ManagedDatabase.TransactionBody {
    final List ids;

    FirstIdForListQuery(List ids) {
        this.ids = ids;
    }

    @Override
    public Object execute() {
        return queryFirstId();
    }

    public Long queryFirstId() {
        MessagingDatabase database = MessagingDatabase.getInstance();
        Cursor cursor = database.getGroupIdsByContactIds(ids);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            // -1 marks "no group found". The cursor is closed in the finally block on every path,
            // including the early return.
            return -1L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
