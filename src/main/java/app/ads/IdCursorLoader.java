/*
 * Loader returning the group items for the one id it was constructed with.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class IdCursorLoader extends BaseCursorLoader {

	private long id;

	public IdCursorLoader(Context context, long id) {
		super(context);
		this.id = id;
	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryGroupItems(id);
	}

}
