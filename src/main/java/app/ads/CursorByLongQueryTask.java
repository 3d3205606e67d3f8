/*
 * Fetches the contact address row for the id from the supplied database and returns it wrapped in
 * a ReleasingCursor bound to that same database.
 */
package app.ads;

import android.database.Cursor;

final class CursorByLongQueryTask implements ManagedDatabase.TransactionBody {
    final MessagingDatabase db;
    final long id;

    CursorByLongQueryTask(MessagingDatabase db, long id) {
        this.db = db;
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute17();
    }

    public Cursor execute17() {
        return new ReleasingCursor(db, db.getContactAddressById(id));
    }
}
