/*
 * Reference-counted wrapper around a SQLiteOpenHelper. open() gets the writable database on first
 * use and counts callers, close() decrements the count and shuts the helper at zero, and delete2
 * closes the database, removes its file and sets a flag that open checks. runInTransaction needs
 * an open database, and E is the subclass type that open returns so calls can be chained.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Level;

public class ManagedDatabase<E extends ManagedDatabase<?>> {
    protected final String name;
    protected final SQLiteOpenHelper helper;

    protected SQLiteDatabase db;
    /**
     * Counts open() calls not yet matched by close(). For example, open, open, close leaves 1, so
     * the helper stays open.
     */
    protected int referenceCount;
    private boolean deleted;

    protected ManagedDatabase(String name, SQLiteOpenHelper helper) {
        this.name = name;
        this.helper = helper;
    }

    public synchronized void close() {
        referenceCount--;
        // Clamping to zero means extra close() calls cannot drive the count negative. Errors from
        // helper.close are printed, and db is cleared either way.
        if (referenceCount <= 0) {
            referenceCount = 0;
            try {
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db = null;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized E open() {
        Preconditions.check(BuildFlags.DEBUG && (!deleted), "Opening a deleted DB!");
        if (db == null) {
            db = helper.getWritableDatabase();
            // A new connection starts counting from zero before the increment below.
            referenceCount = 0;
        }
        referenceCount++;
        return (E) this;
    }

    public boolean isOpen() {
        return db != null;
    }

    public synchronized void delete2(Context context) {
        FileLogger.getInstance().log(Level.INFO, "Deleting database: " + name);

        if (isOpen()) {
            // Zeroing the count first makes close() shut the helper even while other holders still
            // have references.
            referenceCount = 0;
            close();
        }
        context.deleteDatabase(name);
        deleted = true;
    }

    /**
     * Uses db directly, so open() must have been called first. The transaction is marked
     * successful only if execute returns normally, so an exception ends it without committing.
     */
    public <T> T runInTransaction(TransactionBody<T> transactionBody) {
        db.beginTransaction();

        try {
            T result = transactionBody.execute();

            db.setTransactionSuccessful();

            return result;
        } finally {
            db.endTransaction();
        }
    }

    public interface TransactionBody<T> {
        T execute();
    }
}
