package app.ads;

import android.util.Pair;

import java.util.Collections;

final class SingleAddressTask implements ManagedDatabase.TransactionBody {
    final Pair pair;

    SingleAddressTask(Pair pair) {
        this.pair = pair;
    }

    @Override
    public Object execute() {
        return applyPair();
    }

    /**
     * Marks the address inactive first, then inserts a new group for it. The id returned by insertGroup
     * is discarded.
     */
    public Void applyPair() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        db.updateGroupsActive(Collections.singletonList((String) pair.first), false);
        db.insertGroup((String) pair.first, ((Byte) pair.second).byteValue());
        return null;
    }
}
