/*
 * Queries threads for the listed address ids on the shared singleton and returns the cursor
 * wrapped in a ReleasingCursor bound to the supplied db instance.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class ListCursorQueryTask implements ManagedDatabase.TransactionBody {
    final MessagingDatabase db;
    final List ids;

    ListCursorQueryTask(MessagingDatabase db, List ids) {
        this.db = db;
        this.ids = ids;
    }

    @Override
    public Object execute() {
        return execute11();
    }

    public Cursor execute11() {
        return new ReleasingCursor(db, MessagingDatabase.getInstance().getThreadsForAddressIds(ids));
    }
}
