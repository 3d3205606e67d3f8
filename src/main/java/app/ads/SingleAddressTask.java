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
     * Marks the address inactive first, then looks up its id. The value returned by findAddressId
     * is discarded.
     */
    public Void applyPair() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        db.updateGroupsActive(Collections.singletonList(pair.first), false);
        db.findAddressId((String) pair.first, ((Byte) pair.second).byteValue());
        return null;
    }
}
