/*
 * Singleton access to the background_restriction table, built on RefCountedDatabase, whose open()
 * must come before any use of database and be matched by close(). Inserts copy a record's four
 * fields into columns. queryAll returns one row per identifier with its occurrence count, and
 * queryByIdentifier returns one identifier's rows newest first.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BackgroundRestrictionDao extends RefCountedDatabase {

    /**
     * Volatile so that the unlocked read in getInstance sees a fully built object.
     */
    private static volatile BackgroundRestrictionDao instance;

    private BackgroundRestrictionDao(Context context) {
        super(BackgroundRestrictionDbHelper.DATABASE_NAME,
                new BackgroundRestrictionDbHelper(context));
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two racing
     * threads from each building one. Only the first caller's context reaches the helper.
     */
    public static BackgroundRestrictionDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BackgroundRestrictionDao.class) {
                if (instance == null) {
                    instance = new BackgroundRestrictionDao(context);
                }
            }
        }
        return instance;
    }

    public void insert2(BackgroundRestriction backgroundRestriction) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("restriction_identifier", backgroundRestriction.getIdentifier());
        contentValues.put("restriction_name", backgroundRestriction.getRestrictionName());
        contentValues.put("restriction_meta_data", backgroundRestriction.getMetaData());
        contentValues.put("restriction_timestamp", backgroundRestriction.getTimestamp());
        database.insert("background_restriction", null, contentValues);

    }


    /**
     * The bare columns beside COUNT(*) take their values from a single row of each group, so name,
     * meta data and timestamp come from one row per identifier. Example: rows for identifiers 7,
     * 7, 7 and 9 give 7 with count 3, then 9 with count 1.
     */
    public Cursor queryAll() {
        return database.rawQuery(
                "SELECT _id, restriction_identifier, restriction_name," +
                        " restriction_meta_data, restriction_timestamp," +
                        " COUNT(*) AS count " +
                        "FROM background_restriction " +
                        "GROUP BY restriction_identifier " +
                        "ORDER BY count DESC",
                null
        );
    }

    public Cursor queryByIdentifier(int identifier) {
        String query = "SELECT _id, restriction_identifier, restriction_name," +
                " restriction_meta_data, restriction_timestamp " +
                "FROM background_restriction " +
                "WHERE restriction_identifier=" +
                identifier +
                " ORDER BY restriction_timestamp DESC";
        return database.rawQuery(
                query,
                null
        );
    }

    public void clearAll() {
        database.delete(
                "background_restriction",
                null,
                null
        );
        // The next getInstance builds a new DAO and helper, while this instance stays open until
        // its caller closes it.
        instance = null;
    }
}
