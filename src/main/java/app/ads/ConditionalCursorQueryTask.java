/*
 * Transaction body that picks one of two address queries for the id: related contact addresses
 * when the flag is true, and group member addresses otherwise.
 */
package app.ads;

import android.database.Cursor;

final class ConditionalCursorQueryTask implements ManagedDatabase.TransactionBody {
    final boolean flag;
    final long id;

    ConditionalCursorQueryTask(boolean flag, long id) {
        this.flag = flag;
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute21();
    }

    public Cursor execute21() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        // Both branches wrap the raw cursor in a ReleasingCursor bound to the same database
        // instance the query ran on.
        return this.flag ? new ReleasingCursor(db, db.getRelatedContactAddresses(id)) : new ReleasingCursor(db, db.getGroupMemberAddresses(id));
    }
}
