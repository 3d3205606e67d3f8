package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database helper class for Keywords.
 */
public class KeywordsDatabase extends DatabaseSession {

    /**
     * Columns of the keywords table.
     */
    public interface KeywordColumns {
        /**
         * KeywordStore reads index 2 as the keyword, so keyword must stay third.
         */
        public static final String[] projection = new String[] {
            "keywords_table._id",
            "keywords_table.timestamp",
            "keywords_table.keyword"
        };
    }

    public static volatile KeywordsDatabase instance;

    protected KeywordsDatabase(Context context) {
        super("keywords_db", new KeywordsOpenHelper(context));
    }

    public static KeywordsDatabase getInstance(Context c) {
        // Fastpath: Returns existing instance.
        if (instance == null) {
            synchronized (KeywordsDatabase.class) {
            
                // Creates a new instance, if one does not already exist.
                if (instance == null) {
                    final Context context = c.getApplicationContext();
                    Assertions.checkArgument(BuildFlags.DEBUG && context != null,
                            "application context cannot be null!");
                    instance = new KeywordsDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Inserts a new keyword, or replaces an existing keyword.
     * @param keyword The keyword to add.
     * @return True if the insertion was successful, otherwise false.
     */
    public boolean insertKeyword(String keyword) {
        long id;

        // Inserts or replaces an entry based on keyword.
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("keyword", keyword);
        // keyword is UNIQUE, so saving an existing keyword removes the old row and inserts a new
        // one with a fresh _id and the current timestamp. Re-saving a keyword therefore keeps
        // deleteOlderThan from removing it.
        id = database.insertWithOnConflict(
            "keywords_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Return true if the row was written, otherwise false.
        return id != -1L;
    }

    /**
     * timeStamp is an absolute time in ms since epoch. Rows strictly older than it are deleted,
     * and the count is returned.
     */
    public int deleteOlderThan(long timeStamp) {
        return database.delete("keywords_table",
            "timestamp < ?", new String[] {
                String.valueOf(timeStamp)
            }
        );
    }

    /**
     * Returns a cursor with all keywords.
     */
    public Cursor queryAll() {
        final Cursor c = database.query("keywords_table", KeywordColumns.projection,
                null, null, null, null, null);
        return new AutoCloseCursor(this, c);
    }

}
