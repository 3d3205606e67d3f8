/*
 * Transaction body that returns the shared database's sorted cursor of group member addresses for
 * the id, left open for the caller.
 */
package app.ads;

import android.database.Cursor;

final class CursorByIdQueryTask implements ManagedDatabase.TransactionBody {
    final long id;

    CursorByIdQueryTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute12();
    }

    public Cursor execute12() {
        return MessagingDatabase.getInstance().getSortedGroupMemberAddresses(id);
    }
}
