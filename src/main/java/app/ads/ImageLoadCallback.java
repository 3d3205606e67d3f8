/*
 * Bridges one image fetch back to its NativeImageTask. Errors are logged with the URL and reported
 * as a null bitmap, so the parent counts them as both completed and failed.
 */
package app.ads;

import android.graphics.Bitmap;

/**
 * {@link ImageCallback} that is called by the image downloading code
 */
class ImageLoadCallback implements ImageCallback {
    final NativeImageTask parent;
    final String url;

    ImageLoadCallback(NativeImageTask parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        parent.onImageLoaded(bitmap);
    }

    @Override
    public void onImageError(String message) {
        AppLogger.getInstance().logWarn(AppLogger.LogArea.INA, "Image not loaded: " + url + " error = " + message);
        parent.onImageLoaded(null);
    }
}
