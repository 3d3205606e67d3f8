/*
 * Tracks every running DownloadTask in a locked list. enqueue records a task and runs it on
 * AsyncTask's shared thread pool, then drops it from the list once run returns or throws. cancel
 * asks each tracked task of a given class to stop.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import core.DownloadTask;

/**
 * Runs download tasks on background threads and cancels them by class. The callbacks of a
 * DownloadTask are declared here.
 */
public class FileDownloader {

    public interface BitmapCallback {
        void onMessage(Object result);
    }

    public interface PlaybackCallback {
        void onStopped(PlaybackEvent event);
    }

    /**
     * Guarded by its own monitor, because worker threads remove tasks while callers add or cancel
     * them.
     */
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public void enqueue(final DownloadTask task) {
        synchronized (tasks) {
            // A task is added before execution, so cancel can reach it even before it starts.
            tasks.add(task);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (tasks) {
                        // Removing the task in finally keeps a task that threw from staying
                        // listed.
                        tasks.remove(task);
                    }
                }
            }
        });
    }

    public void cancel(Class<?> type) {
        synchronized (tasks) {
            // The loop holds the lock, so a worker's removal waits for it instead of breaking the
            // iteration.
            for (DownloadTask task : tasks) {
                // isInstance also matches subclasses of the given type.
                if (type.isInstance(task)) {
                    task.cancel();
                }
            }
        }
    }
}
