/*
 * Removes group members given as pairs, calling deleteGroupMember once per pair with first and
 * second unboxed to two longs.
 */
package app.ads;

import android.util.Pair;

import java.util.List;

final class PairUpdateTask implements ManagedDatabase.TransactionBody {
    final List pairs;

    PairUpdateTask(List pairs) {
        this.pairs = pairs;
    }

    @Override
    public Object execute() {
        return execute36();
    }

    public Void execute36() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        // The cast is unchecked, so an element that is not a Pair of Longs throws
        // ClassCastException here, and a null first or second throws NullPointerException on
        // unboxing.
        for (Pair<Long, Long> longLongPair : (List<Pair<Long, Long>>) pairs) {
            db.deleteGroupMember(longLongPair.first.longValue(), longLongPair.second.longValue());
        }
        return null;
    }
}
