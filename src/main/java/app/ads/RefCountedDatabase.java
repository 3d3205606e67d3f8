/*
 * Shares one writable database among nested users by counting open() calls. The first open fetches
 * the database from the helper, and the close that brings the count to zero closes the helper and
 * drops the database. Both methods lock the instance.
 */
package app.ads;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RefCountedDatabase<E extends RefCountedDatabase<?>> {

    protected final String name;
    protected final SQLiteOpenHelper helper;
    protected int refCount;
    @SuppressWarnings("WeakerAccess")
    protected SQLiteDatabase database;

    protected RefCountedDatabase(String name, SQLiteOpenHelper helper) {
        this.name = name;
        this.helper = helper;
    }

    public synchronized void close() {
        // An extra close would push the count below zero, and resetting it to 0 lets the next open
        // count from 0. Example: open, open, close leaves a count of 1 and the database open.
        if (--refCount <= 0) {
            refCount = 0;
            try {
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database = null;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized E open() {
        if (database == null) {
            database = helper.getWritableDatabase();
            refCount = 0;
        }
        refCount++;
        return (E) this;
    }

}
