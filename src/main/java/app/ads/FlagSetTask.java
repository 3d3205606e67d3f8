package app.ads;

final class FlagSetTask implements ManagedDatabase.TransactionBody {
    final long id;

    FlagSetTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return setFlag();
    }

    public Void setFlag() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        m.updateContactConversationSyncState(this.id, (byte) 4);
        // Runs after the state change so threads it leaves without a latest item are removed.
        m.deleteThreadsWithoutLatestItem();
        return null;
    }
}
