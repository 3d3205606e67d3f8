/*
 * Finishes an AutoCloseCursor close in the background: closes the wrapped cursor if still open,
 * logs any failure, then releases its session even if closing failed.
 */
package app.ads;

import android.os.AsyncTask;

/**
 * Asynchronously closes the cursor.
 */
class CloseCursorTask extends AsyncTask<Void, Void, Void> {

  final AutoCloseCursor cursor;

  CloseCursorTask(AutoCloseCursor cursor) {
    this.cursor = cursor;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      if (!cursor.isClosed()) cursor.closeSuper();
    } catch (Throwable t) {
      AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, t.toString());
    }
    if (cursor.session != null) cursor.session.release();
    return null;
  }
}
