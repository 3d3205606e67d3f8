/*
 * Returns the thread cursor for an address id wrapped in a ReleasingCursor; the query runs on the
 * shared singleton, while the wrapper is bound to the supplied db.
 */
package app.ads;

import android.database.Cursor;

final class CursorLookupTask implements ManagedDatabase.TransactionBody {
    final MessagingDatabase db;
    final long id;

    CursorLookupTask(MessagingDatabase db, long id) {
        this.db = db;
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute22();
    }

    public Cursor execute22() {
        return new ReleasingCursor(db, MessagingDatabase.getInstance().getThreadByAddressId(id));
    }
}
