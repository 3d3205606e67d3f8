/*
 * Passes rowId and address to MessagingDatabase.updateGroupName and returns that call's Boolean
 * result unchanged.
 */
package app.ads;

final class AltFlagQueryTask implements ManagedDatabase.TransactionBody {
    final long rowId;
    final String address;

    AltFlagQueryTask(long rowId, String address) {
        this.rowId = rowId;
        this.address = address;
    }

    @Override
    public Object execute() {
        return lookupAltFlag();
    }

    public Boolean lookupAltFlag() {
        return MessagingDatabase.getInstance().updateGroupName(rowId, address);
    }
}
