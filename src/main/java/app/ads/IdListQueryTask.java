/*
 * Collects column 0 of every row into a list, reading related contact addresses when the flag is
 * true and group member addresses when it is false; the list is empty when the cursor has no rows.
 */
package app.ads;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

final class IdListQueryTask implements ManagedDatabase.TransactionBody {
    final boolean flag;
    final long id;

    IdListQueryTask(boolean flag, long id) {
        this.flag = flag;
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute23();
    }

    public List<Long> execute23() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        List<Long> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.flag ? db.getRelatedContactAddresses(id) : db.getGroupMemberAddresses(id);
            // On a fresh cursor moveToNext goes to the first row, so this loop visits every row
            // without moveToFirst; for example, three rows give three ids.
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        return result;
    }
}
