/*
 * Loader whose cursor holds every conversation item, with no parameters.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class SimpleCursorLoader extends BaseCursorLoader {

	public SimpleCursorLoader(Context context) {
		super(context);

	}

	@Override
	public Cursor loadCursor() {
		return ContactDatabase.queryAllConversationItems();
	}

}
