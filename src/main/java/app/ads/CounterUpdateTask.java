/*
 * Inserts a tile for rowId with the given type, placed one past the highest tile order currently
 * stored.
 */
package app.ads;

import android.database.Cursor;

final class CounterUpdateTask implements ManagedDatabase.TransactionBody {
    final long rowId;
    final byte type;

    CounterUpdateTask(long rowId, byte type) {
        this.rowId = rowId;
        this.type = type;
    }

    @Override
    public Object execute() {
        return incrementCounter();
    }

    public Void incrementCounter() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = db.getMaxTileOrder();
            // An empty cursor means no tile is inserted. For example, a stored maximum of 4 gives
            // the new tile order 5.
            if (cursor.moveToFirst()) {
                db.insertTile(rowId, cursor.getInt(0) + 1, type);
            }
        } finally {
            // Runs even if insertTile throws, so the cursor is closed on every path.
            DbUtils2.closeQuietly(cursor);
        }
        return null;
    }
}
