/*
 * Transaction body that returns the open cursor of native addresses of the given type from the
 * database instance it was built with, not the singleton.
 */
package app.ads;

import android.database.Cursor;

final class CursorByByteQueryTask implements ManagedDatabase.TransactionBody {
    final MessagingDatabase db;
    final byte type;

    CursorByByteQueryTask(MessagingDatabase db, byte type) {
        this.db = db;
        this.type = type;
    }

    @Override
    public Object execute() {
        return execute28();
    }

    public Cursor execute28() {
        return db.getNativeAddressesByType(type);
    }
}
