/*
 * Transaction body that returns the shared database's contact-address cursor filtered by sync
 * state, type and flag; all three are passed through unchanged, and the cursor comes back open.
 */
package app.ads;

import android.database.Cursor;

final class FilteredCursorQueryTask implements ManagedDatabase.TransactionBody {
    final byte state;
    final byte type;
    final boolean flag;

    FilteredCursorQueryTask(byte state, byte type, boolean flag) {
        this.state = state;
        this.type = type;
        this.flag = flag;
    }

    @Override
    public Object execute() {
        return execute25();
    }

    public Cursor execute25() {
        return MessagingDatabase.getInstance().getContactAddressesBySyncState(state, type, flag);
    }
}
