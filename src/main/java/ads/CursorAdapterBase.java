package ads;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * A CursorAdapter whose cursor is swapped in by a loader rather than requeried.
 */
public abstract class CursorAdapterBase extends CursorAdapter {

    public CursorAdapterBase(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }
}
