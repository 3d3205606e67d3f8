package app.ads;

import android.database.Cursor;

import com.galvidex.sideline.app.TFApplication;

/**
 * The background_restriction database for the generic cursor loaders (StringQueryCursorLoader,
 * DatabaseCursorLoader). Each cursor holds its own reference, so the caller may release at once.
 */
public class DatabaseHelper extends ManagedDatabase<DatabaseHelper> {
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(BackgroundRestrictionDbHelper.DATABASE_NAME,
                new BackgroundRestrictionDbHelper(TFApplication.getInstance2().getApplicationContext()));
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public Cursor query(String sql) {
        return new ReleasingCursor(this, db.rawQuery(sql, null));
    }

    public Cursor queryAll() {
        return new ReleasingCursor(this, db.query("background_restriction", null, null, null, null, null, null));
    }
}
