/*
 * Transaction body that passes eight values from each listed conversation item to insertMessage:
 * thread id, item id, backend id, inbox preview, message text, media URL, time stamp and state.
 * saveMessages fills the list with items whose thread id and state lookup found no row, and runs
 * this task only when the list is non-empty.
 */
package app.ads;

import app.ads.ManagedDatabase.TransactionBody;

import java.util.List;

final class MessageInsertTask implements TransactionBody {
    final List items;
    final BrandDatabase database;

    MessageInsertTask(List items, BrandDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object execute() {
        return runMessageInserts();
    }

    public Boolean runMessageInserts() {
        for (ConversationItem item : (List<ConversationItem>) items) {
            database.insertMessage(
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
