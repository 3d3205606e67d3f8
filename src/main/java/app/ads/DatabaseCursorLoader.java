/*
 * Opens the shared DatabaseHelper and returns its queryAll cursor. The finally block releases the
 * helper after queryAll returns, before the caller receives the cursor.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class DatabaseCursorLoader extends BaseCursorLoader {

	public DatabaseCursorLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor loadCursor() {
		DatabaseHelper db = DatabaseHelper.getInstance();
		try {
			db.open();
			return db.queryAll();
		} finally {
			DbUtils2.release(db);
		}
	}

}
