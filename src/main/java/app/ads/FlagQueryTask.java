/*
 * Passes rowId and address to MessagingDatabase.updateGroupImagePath and returns that call's
 * Boolean result unchanged.
 */
package app.ads;

final class FlagQueryTask implements ManagedDatabase.TransactionBody {
    final long rowId;
    final String address;

    FlagQueryTask(long rowId, String address) {
        this.rowId = rowId;
        this.address = address;
    }

    @Override
    public Object execute() {
        return lookupFlag();
    }

    public Boolean lookupFlag() {
        return MessagingDatabase.getInstance().updateGroupImagePath(rowId, address);
    }
}
