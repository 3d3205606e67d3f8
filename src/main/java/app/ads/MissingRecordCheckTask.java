/*
 * Reports whether any given message has no stored conversation item with its server external id.
 */
package app.ads;

import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

final class MissingRecordCheckTask implements ManagedDatabase.TransactionBody {
    final List messages;

    MissingRecordCheckTask(List messages) {
        this.messages = messages;
    }

    @Override
    public Object execute() {
        return checkMissingRecords();
    }

    public Boolean checkMissingRecords() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Iterator iter = messages.iterator();
        // Every element must be a MessageRecord. An empty list skips the loop and gives false.
        while (iter.hasNext()) {
            Cursor cursor = null;
            try {
                cursor = db.getConversationItemByServerExternalId(((MessageRecord) iter.next()).getServerExternalId());
                // Returns at the first empty cursor, and the finally block still closes it. A null
                // cursor counts as found, so the loop goes on.
                if (cursor != null && cursor.getCount() <= 0) {
                    return Boolean.valueOf(true);
                }
            } finally {
                DbUtils2.closeQuietly(cursor);
            }
        }
        return Boolean.valueOf(false);
    }
}
