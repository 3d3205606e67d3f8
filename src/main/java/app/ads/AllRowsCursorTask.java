/*
 * Transaction body that fetches the favorites cursor from the shared messaging database and
 * returns it open to its runner.
 */
package app.ads;

import android.database.Cursor;

final class AllRowsCursorTask implements ManagedDatabase.TransactionBody {
    AllRowsCursorTask() {
    }

    @Override
    public Object execute() {
        return execute10();
    }

    public Cursor execute10() {
        return MessagingDatabase.getInstance().getFavorites();
    }
}
