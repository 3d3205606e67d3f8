/*
 * Reports, as a Boolean from execute(), whether getConversationItemByServerExternalId returns any
 * row for the key; moveToFirst() is true only when the cursor is non-empty.
 */
package app.ads;

import android.database.Cursor;

final class HasRowsQuery implements ManagedDatabase.TransactionBody {

    final String key;

    HasRowsQuery(String key) {
        this.key = key;
    }

    @Override
    public Object execute() {
        return this.hasRows();
    }

    public Boolean hasRows() {
        MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = messagingDatabase.getConversationItemByServerExternalId(this.key);
            return cursor.moveToFirst();
        } finally {
            // Runs on both the return and an exception; the cursor is still null if the lookup
            // itself throws.
            DbUtils2.closeQuietly(cursor);
        }
    }
}
