/*
 * Static helpers that read contact-address rows from a cursor by fixed column index. getId reads
 * column 0, getAddress column 3 and getAddressType column 4. The single-value getters read one row
 * after DbUtils2.hasRowsAndMove and fall back to null or -1. The search methods scan from the
 * first row and stop on the first match.
 */
package app.ads;

import android.database.Cursor;
import android.text.TextUtils;

public class ContactCursorUtils {

    public static long findIdByAddress(String address, Cursor cursor) {
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(address), "address should be valid");

        // The target and each row's column-3 address are both normalized before comparing, so
        // differences that PhoneUtils.normalize removes do not block a match; the first matching
        // row's column-0 id is returned, and -1 if none matches.
        String normalizedAddress = PhoneUtils.normalize(address);
        if (cursor.moveToFirst()) {
            do {
                String cursorAddress = cursor.getString(3);
                if (PhoneUtils.normalize(cursorAddress).equals(normalizedAddress)) {
                    return cursor.getLong(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    public static long getIdAtPosition(int position, Cursor cursor) {
        Preconditions.check(BuildFlags.DEBUG && position >= 0 && position < cursor.getCount(), "invalid position: " + position);

        // moveToPosition returns false for an out-of-range position, for example 5 on a 5-row
        // cursor; the method then reports through Assertions and returns -1.
        if (!cursor.moveToPosition(position)) {
            Assertions.check(false, "Cursor was not moved to correct position");
            return -1;
        }

        return cursor.getLong(0);
    }

    public static String getNickname(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getString(6) : null;
    }

    public static String getLastName(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getString(7) : null;
    }

    public static boolean hasFlag(Cursor cursor) {
        // Tests bits 2 and 3 of column 8 (mask 0xC): a value of 4 or 8 yields true, while 3 yields
        // false.
        return DbUtils2.hasRowsAndMove(cursor) ? (cursor.getInt(8) & 0xC) != 0 : false;
    }

    /**
     * Returns the column-3 address of the first row whose column-4 value equals targetType, or
     * null when the cursor is empty or no row matches.
     */
    public static String getAddressByType(Cursor cursor, int targetType) {
        if (!cursor.moveToFirst()) return null;

        do {
            int type = cursor.getInt(4);
            if (type == targetType) {
                return cursor.getString(3);
            }
        } while (cursor.moveToNext());

        return null;
    }

    /**
     * Same scan as getAddressByType, but it matches on the column-0 id instead of the type.
     */
    public static String getAddressById(Cursor cursor, long targetId) {
        if (!cursor.moveToFirst()) return null;

        do {
            long currentId = cursor.getLong(0);
            if (currentId == targetId) {
                return cursor.getString(3);
            }
        } while (cursor.moveToNext());

        return null;
    }

    public static String getAddress(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getString(3) : null;
    }

    public static int getContactType(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getInt(5) : -1;
    }

    public static byte getAddressType(Cursor cursor) {
        // The -1 fallback stays -1 after the byte cast, but a stored value above 127 wraps when
        // narrowed; for example, 200 becomes -56.
        return (byte) (DbUtils2.hasRowsAndMove(cursor) ? cursor.getInt(4) : -1);
    }

    public static long getContactId(Cursor cursor) {
        // A null column 1 is reported as -1, the same value an empty cursor gives, so callers
        // cannot tell the two apart.
        return DbUtils2.hasRowsAndMove(cursor) ? (cursor.isNull(1) ? -1 : cursor.getLong(1)) : -1;
    }

    public static String getContactName(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getString(2) : null;
    }

    public static long getId(Cursor cursor) {
        return DbUtils2.hasRowsAndMove(cursor) ? cursor.getLong(0) : -1;
    }

    /**
     * Copies columns 0 to 8 of the current row into an array sized by the column count, and any
     * later columns stay null; the cursor must already be on a row, and column 5 is read as a
     * String here.
     */
    public static Object[] toObjectArray(Cursor cursor) {
        Object[] result = new Object[cursor.getColumnCount()];
        result[3] = cursor.getString(3);
        result[5] = cursor.getString(5);
        result[4] = cursor.getInt(4);
        result[6] = cursor.getString(6);
        result[2] = cursor.getString(2);
        result[0] = cursor.getLong(0);
        result[7] = cursor.getString(7);
        result[1] = cursor.getLong(1);
        result[8] = cursor.getInt(8);
        return result;
    }
}
