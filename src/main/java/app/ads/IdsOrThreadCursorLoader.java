/*
 * Loads contacts either for a whole group or for an explicit list of contact ids.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class IdsOrThreadCursorLoader extends BaseCursorLoader {

	private ArrayList<Long> ids;
	private Long threadId;

	public IdsOrThreadCursorLoader(Context context, ArrayList<Long> ids, long threadId) {
		super(context);
		this.ids = ids;
		this.threadId = threadId;
	}

	@Override
	public Cursor loadCursor() {
		Assertions.check(BuildFlags.DEBUG && (ids != null && ids.size() > 0) || threadId > 0L, "passed values are invalid");
		// A positive threadId takes precedence, and the ids list is then ignored, even if it is
		// non-empty.
		return (threadId > 0L) ? ContactDatabase.queryByGroupId(threadId) : ContactDatabase.queryContactsByIds(ids);
	}

}
