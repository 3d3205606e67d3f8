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
     * Stores each purchase with its state, one database call per entry. A purchase already stored
     * under the same order id is replaced.
     */
    public Void updateEntries() {
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            ConversationUpdate entry = (ConversationUpdate) iter.next();
            MessagingDatabase.getInstance().insertPurchase(entry.getOrderId(), entry.getSignedData(), entry.getSignature(), entry.getState());
        }
        return null;
    }
}
