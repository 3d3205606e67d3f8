/*
 * Transaction body that records a delivery error for one conversation item and address, passing
 * the status through and returning the database call's Boolean result unchanged.
 */
package app.ads;

final class ThreadStateQueryTask implements ManagedDatabase.TransactionBody {
    final long conversationItemId;
    final String address;
    final int deliveryStatus;

    ThreadStateQueryTask(long conversationItemId, String address, int deliveryStatus) {
        this.conversationItemId = conversationItemId;
        this.address = address;
        this.deliveryStatus = deliveryStatus;
    }

    @Override
    public Object execute() {
        return execute3();
    }

    public Boolean execute3() {
        return MessagingDatabase.getInstance().updateConversationItemError(conversationItemId, address, deliveryStatus);
    }
}
