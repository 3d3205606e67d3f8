/*
 * Streams one url into either a cache file or memory on the thread that runs it, then posts the
 * outcome to the main looper. cancel() sets a flag that both the read loop and the posted delivery
 * check. Cancelling therefore stops the reading and suppresses any callback that has not yet run.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ads.AppCaches;
import app.ads.FileDownloader;
import app.ads.PlaybackEvent;

/**
 * Downloads one url; FileDownloader runs it on a background thread. A persistent download is
 * stored in the file cache under its url and the callback gets the File; otherwise the callback
 * gets the bytes. Both callbacks run on the main thread; a cancelled task calls neither.
 */
public class DownloadTask implements Runnable {

    private final String url;
    private final FileDownloader.BitmapCallback callback;
    private final FileDownloader.PlaybackCallback errorCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once when run starts, so it must be set before the task is run.
     */
    private boolean persistent;
    /**
     * Volatile because cancel() is called from a thread other than the one reading.
     */
    private volatile boolean cancelled;

    public DownloadTask(String url, FileDownloader.BitmapCallback callback,
            FileDownloader.PlaybackCallback errorCallback) {
        this.url = url;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // When the cache gives no file, file stays null and the bytes path is used, even for a
            // persistent task.
            File file = persistent ? AppCaches.getInstance().getFileCache().getFile(url) : null;
            out = file != null ? new FileOutputStream(file) : new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The flag is checked before every read, so after a cancel at most one more 8192-byte
            // buffer is written.
            for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // A cancelled persistent download removes its partial file from the cache.
            if (cancelled && file != null) {
                file.delete();
            }
            final Object result = file != null ? file : ((ByteArrayOutputStream) out).toByteArray();
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(result);
                }
            });
        } catch (final IOException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    errorCallback.onStopped(new PlaybackEvent(e));
                }
            });
        } finally {
            // Closes the stream on the failure paths, where the try stopped before its own close.
            // After success this second close does nothing for these stream types.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(final Runnable result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs, so a cancel that comes after the
                // download finished still drops the callback.
                if (!cancelled) {
                    result.run();
                }
            }
        });
    }
}
