/*
 * Background task that closes the cursor wrapped by a ReleasingCursor and then releases the
 * database reference that cursor holds.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.logging.Level;

/**
 * Closes a ReleasingCursor and releases its database in the background.
 */
class CursorCloseTask extends AsyncTask<Void, Void, Void> {
    final ReleasingCursor cursor;

    CursorCloseTask(ReleasingCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Any failure while closing is logged and does not stop the database release below.
            if (!cursor.isClosed()) {
                cursor.getWrappedCursor().close();
            }
        } catch (Throwable t) {
            FileLogger.getInstance().logException(Level.SEVERE, t);
        }
        
        // Matches the open() made when the ReleasingCursor was built. ManagedDatabase.close only
        // shuts the helper once its reference count drops to zero.
        if (cursor.database != null) {
            cursor.database.close();
        }

        return null;
    }
}
