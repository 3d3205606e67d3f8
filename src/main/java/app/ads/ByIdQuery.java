/*
 * Holds one row id; execute() returns the Cursor from getConversationItemDetails for that id on
 * the shared MessagingDatabase instance.
 */
package app.ads;

import android.database.Cursor;

final class ByIdQuery implements ManagedDatabase.TransactionBody {
    final long rowId;

    ByIdQuery(long rowId) {
        this.rowId = rowId;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getConversationItemDetails(this.rowId);
    }
}
