/*
 * Runs three cleanup steps in order: it deletes conversation items through
 * deleteConversationItemsAboveMethod, updates null latest-item links, then deletes threads left
 * without a latest item.
 */
package app.ads;

final class ResetTask implements ManagedDatabase.TransactionBody {
    ResetTask() {
    }

    @Override
    public Object execute() {
        return execute35();
    }

    public Void execute35() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteConversationItemsAboveMethod();
        db.updateNullLatestConversationItems();
        db.deleteThreadsWithoutLatestItem();
        return null;
    }
}
