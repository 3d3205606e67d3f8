/*
 * Transaction body that returns the shared database's cursor of purchases in the given state byte,
 * left open for the caller to close.
 */
package app.ads;

import android.database.Cursor;

final class CursorByTypeQueryTask implements ManagedDatabase.TransactionBody {
    final byte type;

    CursorByTypeQueryTask(byte type) {
        this.type = type;
    }

    @Override
    public Object execute() {
        return execute30();
    }

    public Cursor execute30() {
        return MessagingDatabase.getInstance().getPurchasesByState(type);
    }
}
