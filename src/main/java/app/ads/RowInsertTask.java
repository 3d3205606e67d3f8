package app.ads;

import android.database.Cursor;

import java.util.List;

final class RowInsertTask implements ManagedDatabase.TransactionBody {
    final List positions;
    final Cursor cursor;
    final MessagingDatabase database;
    final byte type;

    RowInsertTask(List positions, Cursor cursor, MessagingDatabase database, byte type) {
        this.positions = positions;
        this.cursor = cursor;
        this.database = database;
        this.type = type;
    }

    @Override
    public Object execute() {
        return insertRows();
    }

    /**
     * Rewrites each row picked by positions, normalizing column 2 for type before storing it;
     * columns 0 and 1 are read as ints here.
     */
    public Void insertRows() {
        for (Integer position : (List<Integer>) this.positions) {
            cursor.moveToPosition(position);
            database.updateNativeAddress(cursor.getInt(0), cursor.getInt(1), PhoneUtils.normalizeAddress(cursor.getString(2), type), cursor.getInt(3), cursor.getString(4));
        }
        return null;
    }
}
