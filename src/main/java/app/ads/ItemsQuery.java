/*
 * Returns the Cursor from getPendingConversationItems() on MessagingDatabase through execute(),
 * for use as a ManagedDatabase.TransactionBody.
 */
package app.ads;

import android.database.Cursor;

final class ItemsQuery implements ManagedDatabase.TransactionBody {
    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getPendingConversationItems();
    }
}
