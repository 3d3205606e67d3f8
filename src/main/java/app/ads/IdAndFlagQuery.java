/*
 * Transaction body that finds the groups for an address and direction flag and returns a pair
 * built from the first matching row.
 */
package app.ads;

import android.database.Cursor;
import android.util.Pair;

final class IdAndFlagQuery implements ManagedDatabase.TransactionBody {
    final String address;
    final boolean outgoing;

    IdAndFlagQuery(String address, boolean outgoing) {
        this.address = address;
        this.outgoing = outgoing;
    }

    @Override
    public Object execute() {
        return queryIdAndFlag();
    }

    public Pair<Long, Boolean> queryIdAndFlag() {
        MessagingDatabase database = MessagingDatabase.getInstance();
        Cursor groupCursor = null;

        try {
            groupCursor = database.getGroupsByAddress(address, outgoing);

            if (groupCursor.moveToFirst()) {
                // Only the first row counts. Column 0 becomes the id, and column 5 becomes true
                // only when it equals 1.
                return Pair.create(groupCursor.getLong(0), groupCursor.getLong(5) == 1);
            }
        } finally {
            DbUtils2.closeQuietly(groupCursor);
        }
        // With no matching row the result is (-1, false).
        return Pair.create(-1L, false);
    }
}
