/*
 * Loads contacts limited by a list of ids, with a reverse flag and an include-all flag. A text
 * filter is applied only when one is given.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

public class FilteredIdCursorLoader extends BaseCursorLoader {

	private String filter;
	private boolean reverse;
	private List<Long> ids;
	private boolean includeAll;

	public FilteredIdCursorLoader(Context context, String filter, List<Long> ids, boolean reverse, boolean includeAll) {
		super(context);
		this.filter=filter;
		this.reverse=reverse;
		this.ids = ids;
		this.includeAll = includeAll;
	}
	@Override
	public Cursor loadCursor() {
		// TextUtils.isEmpty is true for both null and "", so either one selects the unfiltered
		// query.
		if(TextUtils.isEmpty(filter)) {
			return ContactDatabase.queryContacts(ids,reverse, includeAll);
		}else {
			return ContactDatabase.queryFilteredContacts(filter, ids, reverse, includeAll);
		}

	}
}
