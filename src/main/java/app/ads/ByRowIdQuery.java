/*
 * Wraps one id so execute() returns the Cursor that getGroupMembersForGroup gives for it on the
 * shared MessagingDatabase instance.
 */
package app.ads;

import android.database.Cursor;

final class ByRowIdQuery implements ManagedDatabase.TransactionBody {
    final long itemId;

    ByRowIdQuery(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getGroupMembersForGroup(this.itemId);
    }
}
