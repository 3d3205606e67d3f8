/*
 * Static readers that take single columns from a cursor by fixed index, returning a
 * caller-supplied default or null when DbUtils2.hasRows reports no rows.
 */
package app.ads;

import android.database.Cursor;

public class CursorFields {


    public static String getNameOrDefault( Cursor cursor, String defaultValue) {
        return DbUtils2.hasRows(cursor) ?
                cursor.getString(3) :
                defaultValue;
    }

    public static String getName(Cursor cursor) {
        return getSummaryOrDefault(cursor, null);
    }

    /**
     * Reads column 5 with no row check, so the cursor must already sit on a row; only the value 1
     * counts as archived.
     */
    public static boolean isArchived(Cursor cursor) {
        return (cursor.getInt(5)) == 1 ? true : false;
    }

    public static String getSummaryOrDefault(Cursor cursor, String defaultValue) {

        return DbUtils2.hasRows(cursor)?
            cursor.getString(4) :
            defaultValue;
    }
}
