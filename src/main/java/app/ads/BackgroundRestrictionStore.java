/*
 * Every call takes the shared DAO and calls open() on it to add a reference. Insert and clear
 * release that reference in a finally block, while the queries pass the DAO, still open, to
 * AutoCloseCursor2 along with the cursor.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

/*
 * Stores background restriction records in a local database and reads them back.
 */
@SuppressWarnings("WeakerAccess")
public class BackgroundRestrictionStore {

    public static void insertRestriction(
            BackgroundRestriction backgroundRestriction,
            Context context) {

        BackgroundRestrictionDao backgroundRestrictionDao = null;
        try {
            // open() returns the generic type E, which is raw here, hence the cast.
            backgroundRestrictionDao = (BackgroundRestrictionDao) BackgroundRestrictionDao.getInstance(context).open();
            backgroundRestrictionDao.insert2(backgroundRestriction);
        } finally {
            // Runs even when the insert throws, so the reference count still drops.
            closeQuietly(backgroundRestrictionDao);
        }

    }


    /**
     * db is null when getInstance or open() threw before the assignment.
     */
    private static void closeQuietly(BackgroundRestrictionDao db) {
        if (db != null) {
            db.close();
        }
    }

    public static Cursor queryRestrictions(int identifier, Context context) {
        BackgroundRestrictionDao dao = (BackgroundRestrictionDao) BackgroundRestrictionDao.getInstance(context).open();
        Cursor cursor = dao.queryByIdentifier(identifier);
        return new AutoCloseCursor2(dao, cursor);
    }

    public static Cursor queryAllRestrictions(Context context) {
        BackgroundRestrictionDao dao = (BackgroundRestrictionDao) BackgroundRestrictionDao.getInstance(context).open();
        Cursor cursor = dao.queryAll();
        return new AutoCloseCursor2(dao, cursor);
    }

    public static void clearRestrictions(Context context) {
        BackgroundRestrictionDao dao = null;
        try {
            dao = (BackgroundRestrictionDao) BackgroundRestrictionDao.getInstance(context).open();
            // clearAll also resets the singleton, yet this same object is still closed below.
            dao.clearAll();
        } finally {
            closeQuietly(dao);
        }
    }
}
