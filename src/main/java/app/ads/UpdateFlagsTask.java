/*
 * Transaction body that calls deleteTile on the shared database with the id and flags byte, and
 * returns null as its Void result.
 */
package app.ads;

final class UpdateFlagsTask implements ManagedDatabase.TransactionBody {
    final long id;
    final byte flags;

    UpdateFlagsTask(long id, byte flags) {
        this.id = id;
        this.flags = flags;
    }

    @Override
    public Object execute() {
        return execute38();
    }

    public Void execute38() {
        MessagingDatabase.getInstance().deleteTile(id, flags);
        return null;
    }
}
