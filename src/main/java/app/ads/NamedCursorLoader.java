/*
 * Loader returning the rows that match the given address string via
 * ContactDatabase.queryByAddress.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class NamedCursorLoader extends BaseCursorLoader {

	private String query;

	public NamedCursorLoader(Context context, String query) {
		super(context);
		this.query = query;
	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryByAddress(query);
	}

}
