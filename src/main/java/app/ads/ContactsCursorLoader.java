/*
 * Builds an in-memory cursor of a contact's group members, adding a column that flags which member
 * is the current user. The user's id is looked up first, then each member row is copied with
 * buildRow before the database cursor is closed.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsCursorLoader extends BaseCursorLoader {

	public static final int columnCount = DatabaseProjections.GroupMemberProjection.DETAIL_COLUMNS.length;

	private long contactId;

	public ContactsCursorLoader(Context context, long contactId) {
		super(context);
		this.contactId = contactId;
	}

	@Override
	public Cursor loadCursor() {
		Cursor cursor = null;
		// The result has DETAIL_COLUMNS.length + 1 columns: the last column is is_current_user,
		// and column 0 is renamed to _id.
		List<String> columns = new ArrayList<String>(Arrays.asList(DatabaseProjections.GroupMemberProjection.DETAIL_COLUMNS));
		columns.add("is_current_user");
		// set primary key as column 0 for easier retrieval
		columns.remove(0);
		columns.add(0, "_id");

		MatrixCursor result = new MatrixCursor(columns.toArray(new String[columns.size()]));

		try {
			// The current user is identified by the id stored for their own number; each member id
			// in column 2 is compared against it.
			long userId = ContactDatabase.getIdByAddress(TextFreeService.getInstance().getState().getPingerNumber());
			cursor = ContactDatabase.queryGroupMembers(contactId);

			while (cursor.moveToNext()) {
				long memberId = cursor.getLong(2);
				boolean isCurrentUser = (memberId == userId);

				result.addRow(buildRow(cursor.getLong(0), cursor.getLong(1), memberId, cursor.getString(3), cursor.getString(4),cursor.getString(5), isCurrentUser));
			}

		}
		finally {
			// The cursor is still null here if the user-id lookup throws before the query runs.
			DbUtils2.closeQuietly(cursor);
		}
		return result;
	}

	/**
	 * Only slots 0 to 5 and the final flag slot are set, so any further detail columns stay null.
	 * For example, with 6 detail columns the row has 7 slots and the flag goes in slot 6.
	 */
	public static Object[] buildRow(long id, long contactId, long memberId, String firstName, String lastName, String address, boolean isCurrentUser) {
		Object row[] = new Object[DatabaseProjections.GroupMemberProjection.DETAIL_COLUMNS.length + 1];
		row[0] = id;
		row[1] = contactId;
		row[2] = memberId;
		row[3] = firstName;
		row[4] = lastName;
		row[5] = address;
		row[DatabaseProjections.GroupMemberProjection.DETAIL_COLUMNS.length] = (isCurrentUser ? 1 : 0);
		return row;
	}

}
