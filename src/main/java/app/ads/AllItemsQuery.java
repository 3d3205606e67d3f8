/*
 * Runs MessagingDatabase.getInstance().getInboxCursor() as a ManagedDatabase.TransactionBody, with
 * execute() returning that Cursor typed as Object.
 */
package app.ads;

import android.database.Cursor;

final class AllItemsQuery implements ManagedDatabase.TransactionBody {
    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getInboxCursor();
    }
}
