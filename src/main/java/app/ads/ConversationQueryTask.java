/*
 * Stores one settings entry through MessagingDatabase.insertUserInfo. The entry's name is the key
 * and its JSON string form is the value, and that call's Boolean result is returned.
 */
package app.ads;

final class ConversationQueryTask implements ManagedDatabase.TransactionBody {
    final JsonSettings entry;

    ConversationQueryTask(JsonSettings entry) {
        this.entry = entry;
    }

    @Override
    public Object execute() {
        return queryEntry();
    }

    public Boolean queryEntry() {
        return MessagingDatabase.getInstance().insertUserInfo(entry.getName(), entry.toJsonString());
    }
}
