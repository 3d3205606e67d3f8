/*
 * Transaction body that, when run, hands a second body to the given database's runInTransaction
 * and returns whatever that call yields.
 */
package app.ads;

final class ChainedTask implements ManagedDatabase.TransactionBody {
    final ManagedDatabase database;
    final ManagedDatabase.TransactionBody body;

    ChainedTask(ManagedDatabase database, ManagedDatabase.TransactionBody body) {
        this.database = database;
        this.body = body;
    }

    @Override
    public Object execute() {
        return database.runInTransaction(body);
    }
}
