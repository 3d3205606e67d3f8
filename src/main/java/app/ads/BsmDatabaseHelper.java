/*
 * Creates the SQLite schema for brands and their messages: a brand table, a message table, and two
 * triggers. The triggers keep each brand's unread_count equal to the number of its messages whose
 * status is 1. onCreate builds the tables before the triggers, because a trigger can only be
 * declared on a table that already exists. A message belongs to a brand when its thread_id text
 * equals the brand's backend_id; no foreign key enforces this.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BsmDatabaseHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs only when the database file is first made, and onUpgrade is empty. Raising
     * this number without adding upgrade code therefore leaves existing tables and triggers
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public BsmDatabaseHelper(Context context) {
        super(context, "bsm_db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createBrandTable(db);
        createMessageTable(db);
        createTriggers(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createBrandTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // backend_id has no UNIQUE constraint. Nothing in the schema stops two brand rows with the
        // same backend_id; only the lookup in BrandStore.saveBrands guards against it.
        sql.append("CREATE TABLE IF NOT EXISTS ")
           .append("bsm_brand").append(" (")
           .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
           .append(", ").append("backend_id").append(" TEXT NOT NULL")
           .append(", ").append("name").append(" TEXT")
           .append(", ").append("picture_url").append(" TEXT")
           .append(", ").append("picture_path").append(" TEXT")
           .append(", ").append("time_stamp").append(" INTEGER")
           .append(", ").append("unread_count").append(" INTEGER")
           .append(")");

        db.execSQL(sql.toString());
    }

    private void createMessageTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
           .append("bsm_message").append(" (")
           .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
           .append(", ").append("backend_id").append(" TEXT NOT NULL")
           .append(", ").append("thread_id").append(" TEXT")
           .append(", ").append("inbox_preview_text").append(" TEXT")
           .append(", ").append("message").append(" TEXT")
           .append(", ").append("media_url").append(" TEXT")
           .append(", ").append("media_path").append(" TEXT")
           .append(", ").append("media_click_url").append(" TEXT")
           .append(", ").append("status").append(" INTEGER")
           .append(", ").append("time_stamp").append(" INTEGER")
           .append(", ").append("type").append(" INTEGER")
           .append(")");

        db.execSQL(sql.toString());
    }

    private void createTriggers(SQLiteDatabase db) {
        db.execSQL(insertTriggerSql());
        db.execSQL(updateTriggerSql());
    }

    /**
     * The insert trigger fires after every message insert. The update trigger fires only for
     * UPDATE statements that set status, so changing other message columns does not recount.
     */
    private String insertTriggerSql() {
        return "CREATE TRIGGER IF NOT EXISTS " + "bsm_message_insert"
               + " AFTER INSERT ON " + "bsm_message"
               + " BEGIN "
               + buildUnreadCountUpdate()
               + "END";
    }

    private String updateTriggerSql() {
        return " CREATE TRIGGER IF NOT EXISTS " + "bsm_message_update"
               + " AFTER UPDATE OF " + "status"
               + " ON " + "bsm_message"
               + " BEGIN "
               + buildUnreadCountUpdate()
               + " END";
    }

    private StringBuilder buildUnreadCountUpdate() {
        // The outer UPDATE has no WHERE clause, so each firing recomputes unread_count for every
        // brand row. Example: brand "b1", with messages in thread "b1" of status 1, 1 and 2, gets
        // 2; a brand with no messages gets 0.
        return new StringBuilder("UPDATE ").append("bsm_brand")
               .append(" SET ").append("unread_count")
               .append(" = ")
               .append("(SELECT COUNT (")
               .append("bsm_message").append(".")
               .append("_id")
               .append(") FROM ").append("bsm_message")
               .append(" WHERE ").append("thread_id").append(" = ")
               .append("bsm_brand").append(".").append("backend_id")
               .append(" AND ").append("status").append(" = ")
               .append(1)
               .append(") ;");
    }
}
