package app.ads;

import java.util.List;

final class FlagUpdateTask implements ManagedDatabase.TransactionBody {
    final List ids;
    final long selectedId;

    FlagUpdateTask(List ids, long selectedId) {
        this.ids = ids;
        this.selectedId = selectedId;
    }

    @Override
    public Object execute() {
        return updateFlags();
    }

    public Void updateFlags() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        for (Long itemId : (List<Long>) this.ids) {
            m.updateConversationItemSyncState(itemId, (byte) 4);
            // Only the selected item triggers the latest-item refresh and removal of threads left
            // without one; the others just get sync state 4.
            if (this.selectedId == itemId) {
                m.updateNullLatestConversationItems();
                m.deleteThreadsWithoutLatestItem();
            }
        }
        return null;
    }
}
