/*
 * Marks the items of one group id sent, then refreshes unread counts using countByGroupId for that
 * id wrapped in a one-element list, and returns the result of the mark call.
 */
package app.ads;

import java.util.Collections;

final class DeleteItemIfExistsTask implements ManagedDatabase.TransactionBody {
    final long itemId;

    DeleteItemIfExistsTask(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public Object execute() {
        return execute7();
    }

    public Boolean execute7() {
        boolean result = MessagingDatabase.getInstance().markGroupItemsSent(itemId);
        // Runs even when the mark call returned false.
        MessagingDatabase.getInstance().updateUnreadCounts(Collections.singletonList(ContactDatabase.countByGroupId(itemId)));
        return result;
    }
}
