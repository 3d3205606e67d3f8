/*
 * Adds group members from a list of (Long, Long) pairs, one MessagingDatabase.insertGroupMember
 * call per pair, in list order.
 */
package app.ads;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;

final class PairUpdateTask2 implements ManagedDatabase.TransactionBody {
    final List pairs;

    PairUpdateTask2(List pairs) {
        this.pairs = pairs;
    }

    @Override
    public Object execute() {
        return updatePairs();
    }

    public Void updatePairs() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Iterator<Pair> iter = pairs.iterator();
        while (iter.hasNext()) {
            Pair pair = iter.next();
            // A null half fails on unboxing and stops the loop. Pairs handled before it are
            // already inserted.
            db.insertGroupMember(((Long) pair.first).longValue(), ((Long) pair.second).longValue());
        }
        return null;
    }
}
