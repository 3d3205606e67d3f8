/*
 * Holds a single byte code that execute() hands to getConversationItemsWithoutServerId, returning
 * the Cursor from the shared MessagingDatabase instance.
 */
package app.ads;

import android.database.Cursor;

final class ByTypeQuery implements ManagedDatabase.TransactionBody {
    final byte type;

    ByTypeQuery(byte type) {
        this.type = type;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getConversationItemsWithoutServerId(this.type);
    }
}
