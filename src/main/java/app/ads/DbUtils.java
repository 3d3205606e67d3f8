/*
 * Close a cursor or release a session, doing nothing when given null.
 */
package app.ads;

import android.database.Cursor;

public class DbUtils {

  public static void closeCursor(Cursor cursor) {
    if (cursor != null) cursor.close();
  }

  public static void releaseSession(DatabaseSession<?> session) {
    if (session != null) session.release();
  }
}
