/*
 * Holds one thread's id, backend id, name, picture URL and path, timestamp and state. The only
 * member that can change after construction is the timestamp, through setTimeStamp; the other
 * fields are set once by a constructor.
 */
package app.ads;

public class ThreadRecord {
    private int threadId;
    private String backendId;
    private String name;
    private String pictureUrl;
    private String picturePath;
    private long timeStamp;
    private int state;

    public ThreadRecord(int threadId, String backendId, String name, String pictureUrl, String picturePath, long timeStamp, int state) {
        this.threadId = threadId;
        this.backendId = backendId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.picturePath = picturePath;
        this.timeStamp = timeStamp;
        this.state = state;
    }

    /**
     * Short form: threadId and state stay 0, timeStamp stays 0 until setTimeStamp is called, and
     * picturePath stays null.
     */
    public ThreadRecord(String backendId, String name, String pictureUrl) {
        this.backendId = backendId;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getBackendId() {
        return this.backendId;
    }

    public String getName() {
        return this.name;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public String toString() {
        // Prints every field except state, under the BSMThread label; fields left unset by the
        // short constructor print as 0 or null.
        return "BSMThread [id=" + this.threadId + ", backendId=" + this.backendId
                + ", name=" + this.name + ", pictureUrl=" + this.pictureUrl
                + ", picturePath=" + this.picturePath + ", timeStamp=" + this.timeStamp + "]";
    }
}
