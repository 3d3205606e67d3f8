/*
 * Immutable holder for one VAST media file, built by AdResponseParser from a MediaFile tag with
 * its URL, MIME type, delivery, bitrate and pixel size.
 */
package app.ads;

/**
 * One media file of a story (VAST) ad.
 */
class AdUnit {

    enum DeliveryType {
        progressive, streaming
    }

    private final String url;
    private final String mimeType;
    private final DeliveryType delivery;
    /**
     * Bitrate, width and height are 0 when AdResponseParser found the attribute missing or
     * unreadable.
     */
    private final int bitrate;
    private final int width;
    private final int height;
    /**
     * AdResponseParser passes 0 for this.
     */
    private final int priority;

    AdUnit(String url, String mimeType, DeliveryType delivery, int bitrate, int width, int height, int priority) {
        this.url = url;
        this.mimeType = mimeType;
        this.delivery = delivery;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.priority = priority;
    }

    String getUrl() {
        return url;
    }

    String getMimeType() {
        return mimeType;
    }

    DeliveryType getDelivery() {
        return delivery;
    }

    int getBitrate() {
        return bitrate;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getPriority() {
        return priority;
    }
}
