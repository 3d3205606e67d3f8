/*
 * Opens background_restriction.db at schema version 1. When the file is first created, it adds the
 * one table: an autoincrement _id, an integer identifier and timestamp, and a text name and meta
 * data.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("ALL")
class BackgroundRestrictionDbHelper extends SQLiteOpenHelper {
    /**
     * BackgroundRestrictionDao's constructor also passes this as the database name.
     */
    public static String DATABASE_NAME = "background_restriction.db";

    public BackgroundRestrictionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * IF NOT EXISTS keeps the statement harmless when the table is already present.
     */
    private static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ").append("background_restriction").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append(", ").append("restriction_identifier").append(" INTEGER");
        sb.append(", ").append("restriction_name").append(" TEXT");
        sb.append(", ").append("restriction_meta_data").append(" TEXT");
        sb.append(", ").append("restriction_timestamp").append(" INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Empty, so a raised version number would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
