/*
 * Transaction body that returns the shared database's cursor of contact addresses matching the
 * stored address, searched with a fixed byte argument of 1.
 */
package app.ads;

import android.database.Cursor;

final class AddressCursorQueryTask implements ManagedDatabase.TransactionBody {
    final String address;

    AddressCursorQueryTask(String address) {
        this.address = address;
    }

    @Override
    public Object execute() {
        return execute19();
    }

    public Cursor execute19() {
        return MessagingDatabase.getInstance().searchContactAddresses(address, (byte) 1);
    }
}
