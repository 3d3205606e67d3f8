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
     * Resets the native contact links for all ids in one call (which sets sync state 1), then
     * marks each id with sync state 8, so the next contacts post deletes them on the server.
     */
    public Void deleteIds() {
        MessagingDatabase.getInstance().resetNativeContactLinks(ids);

        for (Long id : (List<Long>) ids) {
            MessagingDatabase.getInstance().updateContactSyncState(id, (byte) 8);
        }

        return null;
    }
}
