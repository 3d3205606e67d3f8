/*
 * Reads conversation-item fields from a cursor by fixed column index and packs them into object
 * rows. allColumns appends two computed columns after the projection's COLUMNS, and the index
 * constants point at them: grouped_items sits at columnCount and formatted_timestamp at
 * extendedColumnCount. The single-field getters return -1, null, "" or 0 when DbUtils2.hasRows
 * reports no rows, while toRowArray reads without that check.
 */
package app.ads;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageCursorUtils {

    public static final int columnCount = DatabaseProjections.ConversationItemRowColumns.COLUMNS.length;

    /**
     * With a 16-column projection this is 17, the index of formatted_timestamp in allColumns,
     * while columnCount, 16, indexes grouped_items.
     */
    public static final int extendedColumnCount = DatabaseProjections.ConversationItemRowColumns.COLUMNS.length + 1;

    public static String[] allColumns;

    static {

        // order matters.
        String[] fields = {
                "grouped_items",
                "formatted_timestamp",
        };

        // The names are copied into an ArrayList because Arrays.asList is fixed-size and cannot
        // take the appended names.
        List<String> allFields = new ArrayList<String>(Arrays.asList(DatabaseProjections.ConversationItemRowColumns.COLUMNS));
        allFields.addAll(Arrays.asList(fields));

        allColumns = allFields.toArray(new String[allFields.size()]);
    }

    public static long getRowId(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getLong(0) : -1L;
    }

    public static String getExtraData(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getString(14) : null;
    }

    public static String getBody(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getString(4) : null;
    }

    public static int getStatus(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getInt(2) : -1;
    }

    public static String getSenderNumber(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getString(9) : null;
    }

    public static int getDirection(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getInt(12) : -1;
    }

    public static String getMediaPath(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getString(13) : null;
    }

    public static long getTimestamp(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getLong(7) : -1;
    }

    public static String getFormattedTimestamp(Cursor cursor) {
        // Needs a cursor whose projection includes the extended columns, since index
        // extendedColumnCount lies past the base COLUMNS.
        return DbUtils2.hasRows(cursor) ? cursor.getString(extendedColumnCount) : "";
    }

    public static long getDuration(Cursor cursor) {
        return DbUtils2.hasRows(cursor) ? cursor.getLong(6) : 0l;
    }

    @SuppressWarnings("unchecked")
    public static int getItemCount(ResultHolder group) {

        // Slot columnCount holds the grouped row ids; null means an ungrouped item, which is
        // counted as 1.
        List<Long> subItems = (List<Long>) group.getValue(columnCount);

        return subItems != null ? subItems.size() : 1;
    }

    @SuppressWarnings("unchecked")
    public static List<Long> getIdList(ResultHolder group) {

        return (List<Long>) group.getValue(columnCount);
    }

    /**
     * Reads columns 0–15 with no row check, so the cursor must be positioned on a row; the column
     * types follow packRow's parameter order.
     */
    public static Object[] toRowArray(Cursor cursor) {

        return packRow(cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getString(4),
                cursor.getInt(5),
                cursor.getLong(6),
                cursor.getLong(7),
                cursor.getInt(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getInt(15));
    }

    public static Object[] packRow(
            long id,
            long threadId,
            int status,
            int type,
            CharSequence body,
            int media_status,
            long duration,
            long timestamp,
            int resource_id,
            String senderNumber,
            String gid,
            int isCallerFlag,
            int conversationDirection,
            String mediaPath,
            String extraData,
            int msg_preference)
    {

        // The two slots beyond COLUMNS stay null; they line up with grouped_items and
        // formatted_timestamp in the allColumns layout.
        Object row[] = new Object[DatabaseProjections.ConversationItemRowColumns.COLUMNS.length + 2];

        row[0] = id;
        row[1] = threadId;
        // Status, type, media status, caller flag and preference are boxed as Byte, so readers
        // must cast to Byte. Values outside -128 to 127 wrap, so 300 becomes 44.
        row[2] = (byte) status;
        row[3] = (byte) type;
        row[4] = body;
        row[5] = (byte) media_status;
        row[6] = duration;
        row[7] = timestamp;
        row[8] = resource_id;
        row[9] = senderNumber;
        row[10] = gid;
        row[11] = (byte)isCallerFlag;
        row[12] = conversationDirection;
        row[13] = mediaPath;
        row[14] = extraData;
        row[15] = (byte)msg_preference;

        return row;
    }
}
