/*
 * Creates the single ad_history table in the ad_history_db file at schema version 1.
 * AdHistoryDatabase inserts into, trims and queries this table, and there are no migration steps.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Used to manage creation of the Ad History database.
 */
public class AdHistoryOpenHelper extends SQLiteOpenHelper {

    public AdHistoryOpenHelper(Context context) {
        super(context, "ad_history_db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * ad_provider and ad_type are NOT NULL, so an insertHistory call with either one null fails
     * the insert and returns false. The AUTOINCREMENT _id only grows, which trimTo relies on to
     * keep the newest rows.
     */
    private void createTable(SQLiteDatabase db) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("ad_history")
            .append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
            .append(", ").append("ad_provider").append(" TEXT NOT NULL")
            .append(", ").append("ad_type").append(" TEXT NOT NULL")
            .append(", ").append("time_stamp").append(" INTEGER")
            .append(", ").append("media_path").append(" TEXT")
            .append(", ").append("ad_url").append(" TEXT")
            .append(", ").append("response").append(" TEXT")
        .append(")");
        db.execSQL(sql.toString());
    }

}
