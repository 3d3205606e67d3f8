/*
 * Reads the name from column 1 of the first user-info row for the address and wraps the address
 * and name in a JsonSettings; the name stays null when no row exists.
 */
package app.ads;

import android.database.Cursor;

final class ContactNameQueryTask implements ManagedDatabase.TransactionBody {
    final String address;

    ContactNameQueryTask(String address) {
        this.address = address;
    }

    @Override
    public Object execute() {
        return execute32();
    }

    public JsonSettings execute32() {
        Cursor cursor = null;
        String name = null;
        try {
            cursor = MessagingDatabase.getInstance().getUserInfo(address);
            if (cursor.moveToFirst()) {
                name = cursor.getString(1);
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        // Built after the finally block, so a result is returned even when the query finds no row;
        // only an exception skips it.
        return new JsonSettings(address, name);
    }
}
