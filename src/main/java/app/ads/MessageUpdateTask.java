/*
 * Transaction body that passes the same eight conversation item values as MessageInsertTask, but
 * to updateMessage. saveMessages fills the list with items whose thread id and state matched a
 * stored message, and runs this task before the insert task.
 */
package app.ads;

import app.ads.ManagedDatabase.TransactionBody;

import java.util.List;

final class MessageUpdateTask implements TransactionBody {
    final List items;
    final BrandDatabase database;

    MessageUpdateTask(List items, BrandDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object execute() {
        return runMessageUpdates();
    }

    public Boolean runMessageUpdates() {
        for (ConversationItem item : (List<ConversationItem>) items) {
            database.updateMessage(
                item.getThreadId(),
                item.getId(),
                item.getBackendId(),
                item.getInboxPreview(),
                item.getMessageText(),
                item.getMediaUrl(),
                item.getTimeStamp(),
                item.getState()
            );
        }
        return true;
    }
}
