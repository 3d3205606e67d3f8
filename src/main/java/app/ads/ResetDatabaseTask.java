/*
 * Clears all tiles, then rebuilds them from recent conversations using mode. The order matters: if
 * the delete ran second, it would remove the tiles just inserted.
 */
package app.ads;

final class ResetDatabaseTask implements ManagedDatabase.TransactionBody {
    final int mode;

    ResetDatabaseTask(int mode) {
        this.mode = mode;
    }

    @Override
    public Object execute() {
        return resetDatabase();
    }

    public Void resetDatabase() {
        MessagingDatabase.getInstance().deleteAllTiles();
        MessagingDatabase.getInstance().insertTilesFromRecentConversations(this.mode);
        return null;
    }
}
