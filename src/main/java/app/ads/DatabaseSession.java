package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tracks how many users are using the database and disposes of it when it is
 * no longer in use.
 */
public class DatabaseSession<E extends DatabaseSession<?>> {

  protected final SQLiteOpenHelper openHelper;
  protected final String name;
  protected int refCount;
  protected SQLiteDatabase database;

  private boolean deleted;

  protected DatabaseSession(String name, SQLiteOpenHelper helper) {
    this.name = name;
    this.openHelper = helper;
  }

  /**
   * Closes the database if there are no more references to it.
   */
  public synchronized void release() {
    // Extra releases are clamped at zero instead of going negative.
    if (--refCount <= 0) {
      refCount = 0;
	  try{
		  openHelper.close();
	  }catch(Exception e){
		  e.printStackTrace();
	  }
      database = null;
    }
  }

  /**
   * Opens the database or increases its reference count and returns itself.
   */
  @SuppressWarnings("unchecked")
  public synchronized E acquire() {
    Preconditions.check(BuildFlags.DEBUG && !deleted, "Opening a deleted DB!");
    // A freshly opened database resets the count, so it starts with exactly one user.
    if (database == null) {
      database = openHelper.getWritableDatabase();
      refCount = 0;
    }
    refCount++;
    return (E) this;
  }

  public boolean isOpen() {
    return database != null;
  }

  /**
   * Allows deleting a database by first releasing the references and then
   * deleting.
   */
  public synchronized void deleteDatabase(Context context) {
    // Zeroing the count first makes release close the database regardless of other holders.
    if (isOpen()) {
      refCount = 0;
      release();
    }
    context.deleteDatabase(name);
    deleted = true;
  }

  /**
   * Utility operation that allows specifying a set of operations which make up
   * a transaction.
   */
  public <T> T runInTransaction(Transaction<T> s) {
    database.beginTransaction();
    try {
      T retValue = s.call();
      database.setTransactionSuccessful();
      return retValue;
    } finally {
      database.endTransaction();
    }
  }

  public interface Transaction<T> {
    T call();
  }
}
