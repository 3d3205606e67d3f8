/*
 * Transaction body that collects the first column of every thread row found for a list of address
 * ids into a Long array.
 */
package app.ads;

import android.database.Cursor;

import java.util.List;

final class IdArrayQuery implements ManagedDatabase.TransactionBody<Long[]> {
    final List ids;

    IdArrayQuery(List ids) {
        this.ids = ids;
    }

    @Override
    public Long[] execute() {
        return queryIdArray();
    }

    public Long[] queryIdArray() {
        Long resultIds[];
        MessagingDatabase database = MessagingDatabase.getInstance();
        Cursor cursor = null;

        try {
            cursor = database.getThreadsForAddressIds(ids);
            // The default is a one-element array holding -1, so a query with no rows never yields
            // an empty array.
            resultIds = new Long[1];
            resultIds[0] = -1L;
            if (cursor.moveToFirst()) {
                resultIds = new Long[cursor.getCount()];
                do {
                    // The cursor position is the array index, so 3 rows fill slots 0 to 2 in
                    // cursor order.
                    resultIds[cursor.getPosition()] = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            return resultIds;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }
}
