/*
 * Transaction body that updates a conversation item's text through the supplied database instance
 * rather than the shared singleton, passing the id, key and extra and returning the Boolean
 * outcome.
 */
package app.ads;

final class ConversationLookupTask implements ManagedDatabase.TransactionBody {
    final MessagingDatabase db;
    final long id;
    final String key;
    final String extra;

    ConversationLookupTask(MessagingDatabase db, long id, String key, String extra) {
        this.db = db;
        this.id = id;
        this.key = key;
        this.extra = extra;
    }

    @Override
    public Object execute() {
        return execute8();
    }

    public Boolean execute8() {
        return db.updateConversationItemText(id, key, extra);
    }
}
