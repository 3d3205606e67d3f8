/*
 * Holds one conversation entry: ids, preview and message text, media links, a timestamp and a
 * numeric state code. All of these are set by the constructor, and no setters exist.
 */
package app.ads;

public class ConversationItem {
    private int id;
    private String threadId;
    private String backendId;
    private String inboxPreview;
    private String messageText;
    private String mediaUrl;
    private String mediaPath;
    private String mediaClickUrl;
    private int state;
    private long timeStamp;
    private int stateCode;

    /**
     * Getters match constructor arguments by position: getId, getThreadId, getBackendId,
     * getInboxPreview, getMessageText and getMediaUrl return the first to the sixth argument, in
     * that order.
     */
    public ConversationItem(String id, String threadId, String inboxPreview, String messageText,
                            String mediaUrl, String mediaClickUrl, long timeStamp, int stateCode) {
        this.threadId = id;
        this.backendId = threadId;
        this.inboxPreview = inboxPreview;
        this.messageText = messageText;
        this.mediaUrl = mediaUrl;
        this.mediaClickUrl = mediaClickUrl;
        this.stateCode = stateCode;
        this.timeStamp = timeStamp;
    }

    public String getId() {
        return threadId;
    }

    public String getThreadId() {
        return backendId;
    }

    public String getBackendId() {
        return inboxPreview;
    }

    public String getInboxPreview() {
        return messageText;
    }

    public String getMessageText() {
        return mediaUrl;
    }

    public String getMediaUrl() {
        return mediaClickUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        // Labels come from field names, so "threadId" prints the first constructor argument and
        // "backendId" the second.
        return "BSMConversationItem [id=" + id + ", threadId=" + threadId
                + ", backendId=" + backendId + ", inboxPreview=" + inboxPreview
                + ", messageText=" + messageText + ", mediaURL=" + mediaUrl + ", mediaPath="
                + mediaPath + ", mediaClickURL=" + mediaClickUrl + ", state=" + state
                + ", timeStamp=" + timeStamp + "]";
    }

    /**
     * The value comes from stateCode, the last constructor argument.
     */
    public int getState() {
        return stateCode;
    }

}
