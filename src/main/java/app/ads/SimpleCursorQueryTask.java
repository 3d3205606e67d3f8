/*
 * Transaction body that returns the shared database's cursor of native contact addresses,
 * unwrapped and left open for the caller.
 */
package app.ads;

import android.database.Cursor;

final class SimpleCursorQueryTask implements ManagedDatabase.TransactionBody {
    SimpleCursorQueryTask() {
    }

    @Override
    public Object execute() {
        return execute26();
    }

    public Cursor execute26() {
        return MessagingDatabase.getInstance().getNativeContactAddresses();
    }
}
