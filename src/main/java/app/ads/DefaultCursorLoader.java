/*
 * Loader whose cursor is the full contact list from ContactDatabase.queryAllContacts, with no
 * parameters or filtering.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class DefaultCursorLoader extends BaseCursorLoader {

	public DefaultCursorLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryAllContacts();
	}

}
