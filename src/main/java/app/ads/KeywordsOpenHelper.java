/*
 * Creates keywords_table in keywords_db at version 1, and upgrade and downgrade leave the schema
 * as it is. The downgrade override replaces the SQLiteOpenHelper default, which throws.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeywordsOpenHelper extends SQLiteOpenHelper {

    /**
     * Creates a new instance.
     * @param context The application context.
     */
    public KeywordsOpenHelper(Context context) {
        super(context, "keywords_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Intentionally empty.
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Intentionally empty.
    }

    /**
     * The UNIQUE keyword column lets insertKeyword's CONFLICT_REPLACE remove an existing row for
     * the same keyword and insert a new one with a fresh timestamp and _id, so saving a keyword
     * again delays its age-based deletion.
     */
    private void createTable(SQLiteDatabase db) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("keywords_table")
            .append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
            .append(", ").append("timestamp").append(" INTEGER")
            .append(", ").append("keyword").append(" TEXT UNIQUE")
        .append(")");
        db.execSQL(sql.toString());
    }

}
