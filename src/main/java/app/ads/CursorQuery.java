/*
 * Transaction body that returns the cursor from MessagingDatabase.getGroupById for the given
 * thread id and deleted-rows flag.
 */
package app.ads;

import android.database.Cursor;

final class CursorQuery implements ManagedDatabase.TransactionBody {
    final long threadId;
    final boolean includeDeleted;

    CursorQuery(long threadId, boolean includeDeleted) {
        this.threadId = threadId;
        this.includeDeleted = includeDeleted;
    }

    @Override
    public Object execute() {
        return queryCursor();
    }

    public Cursor queryCursor() {
        MessagingDatabase database = MessagingDatabase.getInstance();

        // The cursor is returned open, so the caller owns it and must close it.
        return database.getGroupById(threadId, includeDeleted);
    }
}
