/*
 * Holds the attributes of one media file entry: its URL in value, its MIME type, its pixel width
 * and height, and several descriptive fields. Only value, type, width and height have getters, and
 * these are what the selection code reads. The other fields are set and shown only through
 * toString.
 */
package app.ads;

import java.math.BigInteger;

public class MediaFile {
    private String value;
    private String id;
    private String delivery;
    private String type;

    private BigInteger bitrate;

    /**
     * Width and height stay null when never set; BestMediaFileChooser drops such entries before
     * reading them as ints.
     */
    private BigInteger width;
    private BigInteger height;
    /**
     * These are boxed Booleans, so null means the attribute was not given.
     */
    private Boolean scalable;
    private Boolean maintainAspectRatio;
    private String apiFramework;

    /**
     * This is the media URL: BestMediaFileChooser rejects files where it is empty, and
     * MediaSelectionHelper stores it as the picked URL.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBitrate(BigInteger bitrate) {
        this.bitrate = bitrate;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger width) {
        this.width = width;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger height) {
        this.height = height;
    }

    public void setScalable(Boolean scalable) {
        this.scalable = scalable;
    }

    public void setMaintainAspectRatio(Boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    @Override
    public String toString() {
        return "MediaFile [value=" + this.value + ", id=" + this.id
                + ", delivery=" + this.delivery + ", type=" + this.type
                + ", bitrate=" + this.bitrate + ", width=" + this.width
                + ", height=" + this.height + ", scalable=" + this.scalable
                + ", maintainAspectRatio=" + this.maintainAspectRatio
                + ", apiFramework=" + this.apiFramework
                + "]";
    }
}
