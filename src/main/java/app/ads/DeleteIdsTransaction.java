package app.ads;

import java.util.List;

final class DeleteIdsTransaction implements ManagedDatabase.TransactionBody {
    final List ids;

    DeleteIdsTransaction(List ids) {
        this.ids = ids;
    }

    @Override
    public Object execute() {
        return deleteIds();
    }

    /**
     * Marks each id with sync state 8, then resets the native contact links for all ids in one
     * call.
     */
    public Void deleteIds() {
        for (Long id : (List<Long>) ids) {
            MessagingDatabase.getInstance().updateContactSyncState(id, (byte) 8);
        }

        MessagingDatabase.getInstance().resetNativeContactLinks(ids);

        return null;
    }
}
