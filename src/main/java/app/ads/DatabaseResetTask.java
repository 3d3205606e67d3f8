package app.ads;

final class DatabaseResetTask implements ManagedDatabase.TransactionBody {
    @Override
    public Object execute() {
        return prepareDatabase();
    }

    public Void prepareDatabase() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        m.deleteOldConversationItems();
        // Items above the method are dropped only when phone support is off.
        if (!PhoneUtils.isPhoneEnabled()) {
            m.deleteConversationItemsAboveMethod();
        }
        m.deleteThreadsByType((byte) 1);
        m.deleteAllGroupMembers();
        m.deleteAllGroups();
        // Latest-item pointers are refreshed after the deletions above, and only then are threads
        // without one removed.
        m.updateNullLatestConversationItems();
        m.deleteThreadsWithoutLatestItem();
        m.resetUnreadCounts();
        m.deleteOrphanContactAddresses();
        m.resetContactServerInfo();
        m.clearUsNumbers();
        m.deleteAllPurchases();
        return null;
    }
}
