/*
 * Closes an AutoCloseCursor2's wrapped cursor off the main thread and then releases its database
 * reference; errors from closing are swallowed so the release still runs.
 */
package app.ads;

import android.os.AsyncTask;

class CloseCursorTask2 extends AsyncTask<Void, Void, Void> {

    final AutoCloseCursor2 cursor;

    CloseCursorTask2(AutoCloseCursor2 cursor) {
        this.cursor = cursor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (!cursor.isClosed()) {
                cursor.closeWrapped();
            }
        } catch (Throwable ignored) {
        }
        //release the database reference
        if (cursor.owner != null) {
            cursor.owner.close();
        }
        return null;
    }
}
