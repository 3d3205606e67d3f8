package app.ads;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A CursorWrapper which closes its underlying database connection when closed.
 */
public class ReleasingCursor extends CursorWrapper {
    final ManagedDatabase<?> database;
    boolean closed;

    public ReleasingCursor(ManagedDatabase<?> database, Cursor wrapped) {
        super(wrapped);
        // Takes one reference on the database. CursorCloseTask releases it when the cursor is
        // closed.
        this.database = database.open();
        
        // Force-fill the count
        getCount();
    }

    @Override
    public void close() {
        // Repeated close calls are ignored, so the database reference is released only once.
        if (closed) {
            return;
        }
        closed = true;
        
        // The wrapped cursor and the database are closed on a background task, not on the caller's
        // thread.
        new CursorCloseTask(this).execute();
    }
}
