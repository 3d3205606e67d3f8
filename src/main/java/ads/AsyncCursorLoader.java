package ads;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor on a background thread once the loader is started.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Cursor> {

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    public abstract Object loadResult();

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
