/*
 * Inserts one group per (String, Byte) pair and collects each id that insertGroup returns. The ids
 * go into the caller's results list, which this task fills in and does not clear.
 */
package app.ads;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;

final class CollectIdsTask implements ManagedDatabase.TransactionBody {
    final List pairs;
    final List results;

    CollectIdsTask(List pairs, List results) {
        this.pairs = pairs;
        this.results = results;
    }

    @Override
    public Object execute() {
        return collectIds();
    }

    public Void collectIds() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Iterator iter = pairs.iterator();
        while (iter.hasNext()) {
            Pair<String, Byte> pair = (Pair) iter.next();
            // Ids are appended in input order, so results.get(i) belongs to pairs.get(i) when
            // results starts empty. A null Byte fails on unboxing.
            results.add(Long.valueOf(db.insertGroup(pair.first, pair.second.byteValue())));
        }
        return null;
    }
}
