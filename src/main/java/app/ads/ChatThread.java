/*
 * Immutable summary of one conversation for a list row. The constructor stores the fields and
 * builds a string key by passing the thread id through DateFormatUtils.formatIsoDateTime.
 * hasUnread and hasNote answer the two yes/no questions a row needs without the caller checking
 * counts or strings itself.
 */
package app.ads;

import android.text.TextUtils;

/**
 * Summary of a thread; the thread key is derived from the thread id
 */
public class ChatThread {

    private String threadKey;

    private long threadId;

    private String subject;

    private int unreadCount;

    private String preview;

    private String sender;

    private String note;

    private String avatarUri;

    private String lastMessage;

    /**
     * Delegates every field except the count to the seven-argument constructor, then sets
     * unreadCount. The other constructor leaves the count at 0, so hasUnread is false for threads
     * built that way.
     */
    public ChatThread(long threadId, String subject, int unreadCount, String preview, String note, String sender, String avatarUri, String lastMessage) {
        this(threadId, subject, preview, note, sender, avatarUri, lastMessage);
        this.unreadCount = unreadCount;
    }

    public ChatThread(long threadId, String subject, String preview, String note, String sender, String avatarUri, String lastMessage) {
        this.threadId = threadId;
        // The key is derived only from the id, so two threads with the same id always get equal
        // keys.
        this.threadKey = DateFormatUtils.formatIsoDateTime(threadId);
        this.subject = subject;
        this.preview = preview;
        this.sender = sender;
        this.avatarUri = avatarUri;
        this.lastMessage = lastMessage;
        this.note = note;
    }

    public String getThreadKey() {
        return threadKey;
    }

    public String getSubject() {
        return subject;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getPreview() {
        return preview;
    }

    public String getNote() {
        return note;
    }

    public String getSender() {
        return sender;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getThreadId() {
        return threadId;
    }

    public boolean hasUnread() {
        // Any positive count counts as unread; zero and negative values do not.
        return unreadCount > 0;
    }

    public boolean hasNote() {
        // True for any note that is neither null nor the empty string, so a note of only spaces
        // still counts.
        return !TextUtils.isEmpty(note);
    }
}
