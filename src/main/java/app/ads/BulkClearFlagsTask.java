/*
 * Transaction body that writes one message-state byte to each conversation item id in the list,
 * with one update call per id.
 */
package app.ads;

import java.util.List;

final class BulkClearFlagsTask implements ManagedDatabase.TransactionBody {
    final List ids;
    final byte flag;

    BulkClearFlagsTask(List ids, byte flag) {
        this.ids = ids;
        this.flag = flag;
    }

    @Override
    public Object execute() {
        return execute5();
    }

    /**
     * Elements are cast to Long, so another element type throws ClassCastException and a null
     * element fails on unboxing; an empty list makes no calls.
     */
    public Void execute5() {
        for (Long id : (List<Long>) this.ids) {
            MessagingDatabase.getInstance().updateConversationItemMessageState(id.longValue(), flag);
        }
        return null;
    }
}
