/*
 * Transaction body that passes a thread id, key and value to MessagingDatabase.updateThreadDraft
 * and returns that call's Boolean result.
 */
package app.ads;

final class ExistsQuery implements ManagedDatabase.TransactionBody {
    final long threadId;
    final String key;
    final String value;

    ExistsQuery(long threadId, String key, String value) {
        this.threadId = threadId;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object execute() {
        return queryExists();
    }

    public Boolean queryExists() {
        MessagingDatabase database = MessagingDatabase.getInstance();
        return database.updateThreadDraft(threadId, key, value);
    }
}
