package app.ads;

import java.util.Iterator;
import java.util.List;

final class ContactListUpdateTask implements ManagedDatabase.TransactionBody {
    final List entries;

    ContactListUpdateTask(List entries) {
        this.entries = entries;
    }

    @Override
    public Object execute() {
        return updateEntries();
    }

    /**
     * Writes each entry's delivery status, matched by its id, thread id and server id, one
     * database call per entry.
     */
    public Void updateEntries() {
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            ConversationUpdate entry = (ConversationUpdate) iter.next();
            MessagingDatabase.getInstance().updateConversationItemDelivery(entry.getId(), entry.getThreadId(), entry.getServerId(), entry.getDeliveryStatus());
        }
        return null;
    }
}
