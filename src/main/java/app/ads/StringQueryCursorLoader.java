/*
 * Runs the given query string on the shared DatabaseHelper and releases the helper in finally,
 * once the cursor has been obtained.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class StringQueryCursorLoader extends BaseCursorLoader {

	private String query;

	public StringQueryCursorLoader(Context context, String query) {
		super(context);
		this.query = query;
	}
	@Override
	public Cursor loadCursor() {
		DatabaseHelper db = DatabaseHelper.getInstance();
		try {
			db.open();
			return db.query(query);
		} finally {
			DbUtils2.release(db);
		}
	}

}
