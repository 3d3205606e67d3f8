/*
 * Loader returning the rows found by ContactDatabase.queryById for the one thread id it holds.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class ThreadIdCursorLoader extends BaseCursorLoader {

	private long threadId;

	public ThreadIdCursorLoader(Context context, long threadId) {
		super(context);
		this.threadId = threadId;
	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryById(threadId);
	}

}
