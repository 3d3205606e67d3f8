/*
 * Transaction body with no inputs that returns the linked native contact address cursor open, so
 * whoever runs it must close it.
 */
package app.ads;

import android.database.Cursor;

final class AllCursorQueryTask implements ManagedDatabase.TransactionBody {
    AllCursorQueryTask() {
    }

    @Override
    public Object execute() {
        return execute20();
    }

    public Cursor execute20() {
        return MessagingDatabase.getInstance().getNativeContactAddressesLinked();
    }
}
