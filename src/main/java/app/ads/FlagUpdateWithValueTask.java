package app.ads;

import java.util.List;

final class FlagUpdateWithValueTask implements ManagedDatabase.TransactionBody {
    final List ids;
    final long selectedId;
    final long value;

    FlagUpdateWithValueTask(List ids, long selectedId, long value) {
        this.ids = ids;
        this.selectedId = selectedId;
        this.value = value;
    }

    @Override
    public Object execute() {
        return updateFlagsWithValue();
    }

    public Void updateFlagsWithValue() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        for (Long itemId : (List<Long>) this.ids) {
            m.updateConversationItemSyncState(itemId, (byte) 4);
            // itemId is unboxed for this compare. For the selected item, the group thread's latest
            // item is set from value before threads without one are removed.
            if (this.selectedId == itemId) {
                m.updateGroupThreadLatestItem(this.value);
                m.deleteThreadsWithoutLatestItem();
            }
        }
        return null;
    }
}
