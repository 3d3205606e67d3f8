/*
 * Base loader callbacks that log how long each loader takes, keyed by loader id. onCreateLoader
 * records a start time and returns null, leaving loader creation to subclasses; logLoadFinished
 * logs elapsed milliseconds and row count; onLoaderReset drops the entry.
 */
package app.ads;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;

import java.util.logging.Level;

public abstract class LoaderTimingCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {
    private SparseArray<Long> startTimes = new SparseArray<Long>();
    private String screenName;

    public LoaderTimingCallbacks(Activity activity) {
        screenName = activity.getClass().getSimpleName();
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        FileLogger.getInstance().log(Level.INFO, screenName + " started item loading for id: " + id);
        startTimes.put(id, System.currentTimeMillis());
        return null;
    }

    public void logLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Nothing is logged when no start time is held for the id, e.g. after a reset; a null
        // cursor logs a count of 0.
        if (startTimes.get(loader.getId()) != null) {
            FileLogger.getInstance().log(Level.INFO, screenName + " finished loading with id: " + loader.getId() + " after: " + (System.currentTimeMillis() - startTimes.get(loader.getId())) + " ms. ItemCount: " + (data != null ? data.getCount() : 0));
        }
    }

    @Override
    public void onLoaderReset(Loader<T> arg) {
        FileLogger.getInstance().log(Level.INFO, screenName + " loader reset for id: " + arg.getId() + ", changing cursor to null");
        startTimes.remove(arg.getId());
    }
}
