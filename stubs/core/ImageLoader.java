// Stand-in for Volley's ImageLoader, in the shape the code uses: fetches an image over
// HttpURLConnection on a background thread, scales it down to the asked maximum, keeps it in a
// small memory cache and hands it to the ImageLoadHandler on the main thread.
package core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    public class ImageContainer {

        private final String url;
        private final String cacheKey;
        private Bitmap bitmap;
        private boolean loading;
        private volatile boolean canceled;

        ImageContainer(String url, String cacheKey) {
            this.url = url;
            this.cacheKey = cacheKey;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Cancels the request: its result is dropped.
         */
        public void 鷭() {
            canceled = true;
            loading = false;
        }

        /**
         * The url of the request.
         */
        public String ȃ() {
            return url;
        }

        /**
         * True while the image is being fetched.
         */
        public boolean 櫯() {
            return loading;
        }
    }

    /**
     * Volley takes its cache from the caller; this stub keeps its own, and LruCache's default size
     * counts entries, so at most 32 bitmaps are kept whatever their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageContainer 鷭(String url, ImageLoadHandler listener) {
        return 鷭(url, listener, 0, 0);
    }

    /**
     * Unlike Volley, this stub neither throws when called off the main thread nor joins calls for
     * the same url and size, so each uncached call starts its own download.
     */
    public ImageContainer 鷭(final String url, final ImageLoadHandler listener, final int maxWidth,
            final int maxHeight) {
        final ImageContainer container = new ImageContainer(url, maxWidth + "x" + maxHeight + url);
        container.bitmap = cache.get(container.cacheKey);
        if (container.bitmap != null) {
            listener.onResponse(container, true);
            return container;
        }
        container.loading = true;
        listener.onResponse(container, true);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, maxWidth, maxHeight);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (container.canceled) {
                            return;
                        }
                        container.loading = false;
                        if (bitmap == null) {
                            listener.onErrorResponse();
                        } else {
                            cache.put(container.cacheKey, bitmap);
                            container.bitmap = bitmap;
                            listener.onResponse(container, false);
                        }
                    }
                });
            }
        });
        return container;
    }

    private static Bitmap fetch(String url, int maxWidth, int maxHeight) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while ((maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (options.inSampleSize * 2) >= maxHeight)) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
