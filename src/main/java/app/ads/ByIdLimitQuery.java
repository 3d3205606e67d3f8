/*
 * Keeps a row id and a count; execute() calls getConversationItemsForGroup with the id, a fixed 0
 * and the count, and returns the Cursor.
 */
package app.ads;

import android.database.Cursor;

final class ByIdLimitQuery implements ManagedDatabase.TransactionBody {
    final long rowId;
    final int count;

    ByIdLimitQuery(long rowId, int count) {
        this.rowId = rowId;
        this.count = count;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getConversationItemsForGroup(this.rowId, 0, this.count);
    }
}
