/*
 * Transaction body that writes one sync state to every contact id in a list, one update call per
 * id.
 */
package app.ads;

import java.util.List;

final class UpdateStatusTransaction implements ManagedDatabase.TransactionBody {
    final List ids;
    final byte status;

    UpdateStatusTransaction(List ids, byte status) {
        this.ids = ids;
        this.status = status;

    }

    @Override
    public Object execute() {
        return updateStatus();
    }

    public Void updateStatus() {
        // Ids are updated in list order with the same status byte, and an empty list changes
        // nothing.
        for (Long id : (List<Long>) ids) {
            MessagingDatabase.getInstance().updateContactSyncState(id, status);
        }
        return null;
    }
}
