/*
 * Returns column 0 of the first thread row for the listed address ids, and closes the cursor
 * through closeQuietly afterward.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class FirstLongListQueryTask implements ManagedDatabase.TransactionBody {
    final List ids;

    FirstLongListQueryTask(List ids) {
        this.ids = ids;
    }

    @Override
    public Object execute() {
        return execute31();
    }

    public Long execute31() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getThreadsForAddressIds(ids);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            // The empty case yields -1 rather than the 0 used by the other single-value queries
            // here, so callers must compare against -1.
            return -1L;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
