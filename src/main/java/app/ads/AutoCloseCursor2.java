package app.ads;

import android.database.Cursor;
import android.database.CursorWrapper;

public class AutoCloseCursor2 extends CursorWrapper {

    final RefCountedDatabase<?> owner;

    /**
     * Set by the first close(); later calls return early.
     */
    boolean closed;

    /**
     * Closes the wrapped cursor on a background thread.
     * Closing multiple times does no harm.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        new CloseCursorTask2(this).execute();
    }

    void closeWrapped() {
        super.close();
    }

    /**
     * Keeps a reference to the opened database so it can be released
     * once the cursor is closed.
     */
    public AutoCloseCursor2(RefCountedDatabase<?> db, Cursor cursor) {
        super(cursor);
        // Holds a database reference that CloseCursorTask2 releases after the wrapped cursor
        // closes.
        owner = db.open();

        //force the database query to run now
        getCount();
    }
}
