/*
 * Transaction body with no inputs that returns the shared database's cursor of native contact
 * address ids, left open.
 */
package app.ads;

import android.database.Cursor;

final class CursorQueryRTask implements ManagedDatabase.TransactionBody {
    CursorQueryRTask() {
    }

    @Override
    public Object execute() {
        return execute27();
    }

    public Cursor execute27() {
        return MessagingDatabase.getInstance().getNativeContactAddressIds();
    }
}
