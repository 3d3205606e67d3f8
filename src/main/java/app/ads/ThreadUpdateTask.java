package app.ads;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Deletes the conversation items of the given thread ids chunk by chunk, updates null latest-item
 * links, then deletes threads left with no latest item.
 */
final class ThreadUpdateTask implements ManagedDatabase.TransactionBody {
    final List threadIds;

    ThreadUpdateTask(List threadIds) {
        this.threadIds = threadIds;
    }

    @Override
    public Object execute() {
        return execute34();
    }

    public Void execute34() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        // PhoneUtils.partition with size 200 supplies the chunks, so each deleteConversationItems
        // call receives one chunk rather than the whole list.
        for (Iterator iterator = PhoneUtils.partition(threadIds, 200).iterator(); iterator.hasNext();) {
            List chunk = (List) iterator.next();
            db.deleteConversationItems(chunk);
        }
        try {
            db.updateNullLatestConversationItems();
        } catch (Throwable e) {
            Assertions.check(false, "updateNormalThreadLatestConversationItemId failed: " + e.getMessage());
            CrashReporter.report(e);
            FileLogger.getInstance().log(Level.SEVERE, "updateNormalThreadLatestConversationItemId failed: " + e.getMessage());
        }
        db.deleteThreadsWithoutLatestItem();
        return null;
    }
}
