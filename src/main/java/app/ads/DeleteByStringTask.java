/*
 * Transaction body that passes its string to deleteGroupsByAddressAndActive on the shared database
 * and returns null as its Void result.
 */
package app.ads;

final class DeleteByStringTask implements ManagedDatabase.TransactionBody {
    final String value;

    DeleteByStringTask(String value) {
        this.value = value;
    }

    @Override
    public Object execute() {
        return execute37();
    }

    public Void execute37() {
        MessagingDatabase.getInstance().deleteGroupsByAddressAndActive(value);
        return null;
    }
}
