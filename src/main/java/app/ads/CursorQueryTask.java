/*
 * Forwards selection, ids and the two flags to MessagingDatabase.searchAddressing and returns the
 * Cursor it produces. The cursor is not closed here, so closing it is left to the caller.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class CursorQueryTask implements ManagedDatabase.TransactionBody {
    final String selection;
    final List ids;
    final boolean exactMatch;
    final boolean descending;

    CursorQueryTask(String selection, List ids, boolean exactMatch, boolean descending) {
        this.selection = selection;
        this.ids = ids;
        this.exactMatch = exactMatch;
        this.descending = descending;
    }

    @Override
    public Object execute() {
        return queryCursor();
    }

    public Cursor queryCursor() {
        return MessagingDatabase.getInstance().searchAddressing(selection, ids, exactMatch, descending);
    }
}
