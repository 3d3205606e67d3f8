package app.ads;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor that makes sure the corresponding DatabaseSession is released
 * so it can be closed.
 */
public class AutoCloseCursor extends CursorWrapper {

  /**
   * Holds one reference on the session from construction until the background close releases it.
   */
  final DatabaseSession<?> session;

  boolean closed;

  public AutoCloseCursor(DatabaseSession<?> session, Cursor cursor) {
    super(cursor);
    this.session = session.acquire();
    // Forces the query to run now, while the session is held.
    getCount();
  }

  @Override
  public void close() {
    // Repeat calls are ignored, so the session is released only once.
    if (closed) return;
    closed = true;
    new CloseCursorTask(this).execute();
  }

  void closeSuper() {
    super.close();
  }
}
