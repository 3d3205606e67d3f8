package app.ads;

import android.graphics.Bitmap;

/**
 * Receives the result of AdConfig.fetchImage.
 */
public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);

    void onImageError(String message);
}
