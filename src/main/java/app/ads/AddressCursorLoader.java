/*
 * Loads the detail rows of one address into an in-memory MatrixCursor, copying every row of the
 * database query so the database cursor can be closed before the result is returned.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

public class AddressCursorLoader extends BaseCursorLoader {

	private long addressId;
	private boolean excludeHidden;

	public AddressCursorLoader(Context context, long addressId, boolean excludeHidden) {
		super(context);
		this.addressId = addressId;
		this.excludeHidden = excludeHidden;
	}

	@Override
	public Cursor loadCursor() {
		Preconditions.check(BuildFlags.DEBUG && addressId > 0, "addressId: " + addressId + " should be > 0");
		Cursor cursor = ContactDatabase.queryByIdAndFlag(addressId, !excludeHidden);
		// The projection array is cloned so that renaming column 0 does not change the shared
		// COLUMNS array used by other queries.
		String[] columns = DatabaseProjections.AddressDetailProjection.COLUMNS.clone();
		// Android cursor adapters find the row id by the column name "_id".
		columns[0] = "_id";
		MatrixCursor mxCursor = new MatrixCursor(columns);
		try {
			while (cursor.moveToNext()) {
				mxCursor.addRow(ContactCursorUtils.toObjectArray(cursor));
			}
		} finally {
			cursor.close();
		}
		return mxCursor;
	}

}
