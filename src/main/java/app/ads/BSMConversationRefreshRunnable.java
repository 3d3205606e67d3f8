/*
 * Sends one MESSAGE tracking event for each message row visible in the conversation list, after
 * logging the visible range. Each row comes from the adapter as a cursor, and each event carries
 * the screen's thread id and that row's message id.
 */
package app.ads;

import android.database.Cursor;

import com.galvidex.sideline.activities.BSMConversation;

public class BSMConversationRefreshRunnable implements Runnable {
    final BSMConversation conversation;

    public BSMConversationRefreshRunnable(BSMConversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void run() {
        // Both bounds are inclusive: first 3 and last 5 send events for rows 3, 4 and 5.
        int firstIndex = conversation.listView.getFirstVisiblePosition();
        int lastIndex = conversation.listView.getLastVisiblePosition();
        FileLogger.getInstance().info("AdvertisementConversation: firstVisiblePosition = " + firstIndex);
        FileLogger.getInstance().info("AdvertisementConversation: lastVisiblePosition = " + lastIndex);
        // A finishing activity sends no events, though the range is still logged.
        if (!conversation.isFinishing()) {
            for (int i = firstIndex; i <= lastIndex; i++) {
                Cursor cursor = (Cursor) conversation.adapter.getItem(i);
                Assertions.check(BuildFlags.DEBUG && cursor != null, "Cursor is null, This shouldn't happen.");
                // Column 1 of the row cursor is read as the message id sent with the event.
                String messageBackendId = cursor.getString(1);
                FileLogger.getInstance().info("AdvertisementConversation: MESSAGE threadId = " + BSMConversation.getThreadId(conversation) + ", messageBackendId = " + messageBackendId);
                new TrackingEventRequest(TrackingEventRequest.TrackingType.MESSAGE, BSMConversation.getThreadId(conversation), messageBackendId).start();
            }
        }
    }
}
