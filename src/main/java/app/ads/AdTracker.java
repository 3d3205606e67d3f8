package app.ads;

import android.graphics.Bitmap;

/**
 * A companion resource of a story ad (its type, such as StaticResource, its size, its URL and its
 * click-through), and the image once downloaded.
 */
class AdTracker {
    private final String type;
    private final int width;
    private final int height;
    private final String url;
    private final String clickUrl;
    private Bitmap bitmap;

    AdTracker(String type, int width, int height, String url, String clickUrl) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.url = url;
        this.clickUrl = clickUrl;
    }

    String getType() {
        return type;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getUrl() {
        return url;
    }

    String getClickUrl() {
        return clickUrl;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setFrameBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
