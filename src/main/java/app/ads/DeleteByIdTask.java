/*
 * Transaction body that passes its id to deleteErrorReportsBefore on the shared database and
 * returns null as its Void result.
 */
package app.ads;

final class DeleteByIdTask implements ManagedDatabase.TransactionBody {
    final long id;

    DeleteByIdTask(long id) {
        this.id = id;
    }

    @Override
    public Object execute() {
        return execute39();
    }

    public Void execute39() {
        MessagingDatabase.getInstance().deleteErrorReportsBefore(id);
        return null;
    }
}
