package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Database helper class for Ad History table.
 */
public class AdHistoryDatabase extends DatabaseSession {

    /**
     * Columns of the ad history table.
     */
    public interface HistoryColumns {
        /**
         * This column order fixes the cursor indexes readers use: 0 is _id and 6 is response.
         */
        public static final String[] projection = new String[] {
                "ad_history._id",
                "ad_history.ad_provider",
                "ad_history.ad_type",
                "ad_history.time_stamp",
                "ad_history.media_path",
                "ad_history.ad_url",
                "ad_history.response"
        };
    }

    // Singleton instance.
    private static volatile AdHistoryDatabase instance;

    private AdHistoryDatabase(Context context) {
        super("ad_history_db", new AdHistoryOpenHelper(context));
    }

    public static AdHistoryDatabase getInstance(Context c) {
        // Fastpath: Returns existing instance.
        if (instance == null) {
            synchronized (AdHistoryDatabase.class) {

                // Creates a new instance, if one does not already exist.
                if (instance == null) {
                    // The application context is kept so the singleton does not hold a
                    // shorter-lived context.
                    final Context context = c.getApplicationContext();
                    Assertions.checkArgument(BuildFlags.DEBUG && context != null,
                            "application context cannot be null!");
                    instance = new AdHistoryDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Adds a new Ad History record.
     * @param provider Name of provider
     * @param type Ad type
     * @param timeStamp Time stamp as MS since EPOCH
     * @param path Location on disk to Ad Media
     * @param url Url associated with the Ad
     * @param json Response of the ad.
     * @return True if record is added successfully, otherwise false.
     */
    public boolean insertHistory(
            String provider,
            String type,
            long timeStamp,
            String path,
            String url,
            String json) {
        ContentValues values = new ContentValues();
        values.put("ad_provider", provider);
        values.put("ad_type", type);
        values.put("time_stamp", timeStamp);
        values.put("media_path", path);
        values.put("ad_url", url);
        values.put("response", json);
        // provider and type are NOT NULL in the table, so passing null for either makes the insert
        // fail and this return false.
        return database.insert("ad_history", null, values) > 0L;
    }

    /**
     * Deletes all rows but the N most recently added, using row id.
     * @param number Maximum number of records to keep.
     */
    public void trimTo(int number) {
        //DELETE FROM ad_history WHERE _id NOT IN
        //    (SELECT _id FROM ad_history ORDER BY _id DESC LIMIT {number})
        final StringBuilder sql = new StringBuilder();
        // This keeps the rows with the highest ids, which are the newest because ids
        // autoincrement. With ids 1..10, trimTo(3) leaves 8, 9 and 10. A number of 0 deletes every
        // row. A negative number means no limit in SQLite, so nothing is deleted.
        sql.append("DELETE FROM ").append("ad_history")
            .append(" WHERE ").append("_id")
            .append(" NOT IN ( ")
            .append(" SELECT ").append("_id")
            .append(" FROM ").append("ad_history")
            .append(" ORDER BY ").append("_id")
            .append(" DESC LIMIT ").append(number).append(")");
        database.execSQL(sql.toString());
    }

    /**
     * Returns a cursor with all ad history records.
     */
    public Cursor queryAll() {
        final Cursor c = database.query("ad_history", HistoryColumns.projection,
                null, null, null, null, null);
        return new AutoCloseCursor(this, c);
    }

}
