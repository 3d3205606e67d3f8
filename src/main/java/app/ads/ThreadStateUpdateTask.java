/*
 * Updates one conversation item's delivery state and, only when that succeeds, records the item as
 * its thread's latest item, for a count derived from the address id.
 */
package app.ads;

final class ThreadStateUpdateTask implements ManagedDatabase.TransactionBody {
    final long conversationItemId;
    final long threadId;
    final String address;
    final int deliveryStatus;
    final boolean direct;
    final long addressId;

    ThreadStateUpdateTask(long conversationItemId, long threadId, String address, int deliveryStatus, boolean direct, long addressId) {
        this.conversationItemId = conversationItemId;
        this.threadId = threadId;
        this.address = address;
        this.deliveryStatus = deliveryStatus;
        this.direct = direct;
        this.addressId = addressId;
    }

    @Override
    public Object execute() {
        return execute2();
    }

    public Boolean execute2() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        // A false return stops here, so the thread's latest item is left unchanged when the item
        // update fails.
        if (!db.updateConversationItemDelivery(conversationItemId, threadId, address, deliveryStatus)) {
            return false;
        }
        // When direct is true the count comes from countByGroupId(addressId); otherwise the ids
        // listed for addressId with flag true are counted with countContactAddresses.
        db.updateThreadLatestItem(this.direct ? ContactDatabase.countByGroupId(addressId) : ContactDatabase.countContactAddresses(ContactDatabase.listIdsByIdAndFlag(addressId, true)), conversationItemId, threadId, true);
        return true;
    }
}
