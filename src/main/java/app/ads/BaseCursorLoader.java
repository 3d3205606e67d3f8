/*
 * Keeps the last delivered cursor and follows the support loader's lifecycle. Start re-delivers
 * the cursor and reloads it when content changed or nothing is cached; stop cancels the load;
 * reset closes the cursor. A cursor is closed when it is replaced, when its load is cancelled, or
 * when it arrives after reset.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor of loadCursor() on the loader's background thread and closes the previous one
 * when a new one is delivered.
 */
public abstract class BaseCursorLoader extends AsyncTaskLoader {
    private Cursor cursor;

    public BaseCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        Cursor result = loadCursor();
        if (result != null) {
            // Calling getCount runs the query here on the background thread instead of when the UI
            // first reads the cursor.
            result.getCount();
        }
        return result;
    }

    @Override
    public void deliverResult(Object data) {
        Cursor newCursor = (Cursor) data;
        // A cursor that arrives after reset has no owner, so it is closed at once.
        if (isReset()) {
            DbUtils2.closeQuietly(newCursor);
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // The old cursor is closed only after the new one has been handed over, and it is kept
        // open when onStartLoading re-delivers the same cursor.
        if (oldCursor != null && oldCursor != newCursor) {
            DbUtils2.closeQuietly(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when content changed while the loader was stopped, or when no cursor has been
        // loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        DbUtils2.closeQuietly((Cursor) data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        DbUtils2.closeQuietly(cursor);
        cursor = null;
    }
}
