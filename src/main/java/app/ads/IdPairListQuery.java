/*
 * Transaction body that reads the member rows for a list of group ids and returns them as a list
 * of pairs of Long values.
 */
package app.ads;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

final class IdPairListQuery implements ManagedDatabase.TransactionBody {
    final List ids;

    IdPairListQuery(List ids) {
        this.ids = ids;
    }

    @Override
    public Object execute() {
        return queryIdPairs();
    }

    public List<Pair<Long, Long>> queryIdPairs() {
        List<Pair<Long, Long>> membersList = new ArrayList<>();
        MessagingDatabase database = MessagingDatabase.getInstance();
        Cursor memberCursor = null;

        try {
            memberCursor = database.getGroupMembersForGroupIds(ids);

            while (memberCursor.moveToNext()) {
                // Each pair takes columns 1 and 2 of one row, in cursor order. No rows gives an
                // empty list rather than null.
                membersList.add(Pair.create(memberCursor.getLong(1), memberCursor.getLong(2)));
            }
            return membersList;
        } finally {
            DbUtils2.closeQuietly(memberCursor);
        }
    }
}
