/*
 * Loader returning the group cursor for one id, always passing false as the flag argument.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class IdNoFlagCursorLoader extends BaseCursorLoader {

	private long id;

	public IdNoFlagCursorLoader(Context context, long id) {
		super(context);
		this.id = id;
	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryGroupCursor(id, false);
	}

}
