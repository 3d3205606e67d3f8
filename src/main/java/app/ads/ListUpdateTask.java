/*
 * Sets the active state of all the groups in ids to enabled with one
 * MessagingDatabase.updateGroupsActive call. The result is null.
 */
package app.ads;

import java.util.List;

final class ListUpdateTask implements ManagedDatabase.TransactionBody {
    final List ids;
    final boolean enabled;

    ListUpdateTask(List ids, boolean enabled) {
        this.ids = ids;
        this.enabled = enabled;
    }

    @Override
    public Object execute() {
        return applyUpdate();
    }

    public Void applyUpdate() {
        MessagingDatabase.getInstance().updateGroupsActive(ids, enabled);
        return null;
    }
}
