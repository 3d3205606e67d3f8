/*
 * Loads the address page for a single contact.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

public class IdListCursorLoader extends BaseCursorLoader {

	private final long id;

	public IdListCursorLoader(Context context, long contactId) {
		super(context);
		this.id = contactId;
	}

	@Override
	public Cursor loadCursor() {
		// The primitive id is autoboxed, so Arrays.asList yields a one-element List<Long>.
		return ContactDatabase.queryContactAddressPage(Arrays.asList(id), 0,
				Integer.MAX_VALUE);
	}

}
