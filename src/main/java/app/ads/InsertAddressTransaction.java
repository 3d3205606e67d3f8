/*
 * Transaction body that sets the address id of a thread. A constraint violation on that update
 * triggers one retry after the conflicting threads are removed.
 */
package app.ads;

import android.database.sqlite.SQLiteConstraintException;

import java.util.List;

final class InsertAddressTransaction implements ManagedDatabase.TransactionBody {
    final MessagingDatabase database;
    final long threadId;
    final long addressId;
    final List addressIds;

    InsertAddressTransaction(MessagingDatabase database, long threadId, long addressId, List addressIds) {
        this.database = database;
        this.threadId = threadId;
        this.addressId = addressId;
        this.addressIds = addressIds;
    }

    @Override
    public Object execute() {
        return insertAddress();
    }

    public Boolean insertAddress() {
        try {
            return database.updateThreadAddressId(threadId, addressId);

        } catch (SQLiteConstraintException exception) {
            // Recovery: deletes the other threads that hold these addresses, then retries the same
            // update once. A second constraint failure propagates to the caller.
            if (addressIds.size() > 0) {
                database.deleteOtherThreadsForAddress(addressIds, threadId);
                return database.updateThreadAddressId(threadId, addressId);
            } else {
                Assertions.check(BuildFlags.DEBUG && false, "AddressIds might not be the right ones, check on how you send them & check the db! threadId: " + threadId + " addressId: " + addressId );
            }
            // Reached when the address list is empty, after the debug assertion. In that case the
            // update is reported as not applied.
            return false;
        }
    }
}
