/*
 * Stores a list of ids plus start and end ints; execute() passes all three, unchanged and in that
 * order, to getConversationItemsForContacts and returns the resulting Cursor.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class ByListRangeQuery implements ManagedDatabase.TransactionBody {
    final List ids;
    final int start;
    final int end;

    ByListRangeQuery(List ids, int start, int end) {
        this.ids = ids;
        this.start = start;
        this.end = end;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getConversationItemsForContacts(this.ids, this.start, this.end);
    }
}
