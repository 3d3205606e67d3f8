package app.ads;

final class FlagClearTask implements ManagedDatabase.TransactionBody {
    final long id;

    FlagClearTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return clearFlag();
    }

    public Void clearFlag() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        m.updateGroupConversationSyncState(this.id, (byte) 4);
        // Follows the group state change so threads left without a latest item are removed.
        m.deleteThreadsWithoutLatestItem();
        return null;
    }
}
