package app.ads;

/**
 * Holds the callback that receives a loaded bitmap.
 */
public interface BitmapLoader {

    interface BitmapCallback<T> {
        void onBitmapLoaded(T bitmap);
    }
}
