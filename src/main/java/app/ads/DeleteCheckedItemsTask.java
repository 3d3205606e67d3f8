/*
 * Marks the listed conversation items sent, then refreshes unread counts for the one count that
 * ContactDatabase derives from the same ids; the result of the mark call is returned.
 */
package app.ads;

import java.util.Collections;
import java.util.List;

final class DeleteCheckedItemsTask implements ManagedDatabase.TransactionBody {
    final List itemIds;

    DeleteCheckedItemsTask(List itemIds) {
        this.itemIds = itemIds;
    }

    @Override
    public Object execute() {
        return execute6();
    }

    public Boolean execute6() {
        boolean result = MessagingDatabase.getInstance().markConversationItemsSent(itemIds);
        // Runs whatever the mark call returned, so unread counts are refreshed even when that call
        // reports false.
        MessagingDatabase.getInstance().updateUnreadCounts(Collections.singletonList(ContactDatabase.countContactAddresses(itemIds)));
        return result;
    }
}
