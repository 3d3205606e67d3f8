package app.ads;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

final class AddressInsertTask implements ManagedDatabase.TransactionBody {
    final long startId;
    final List positions;
    final Cursor cursor;
    final byte type;
    final MessagingDatabase database;

    AddressInsertTask(long startId, List positions, Cursor cursor, byte type, MessagingDatabase database) {
        this.startId = startId;
        this.positions = positions;
        this.cursor = cursor;
        this.type = type;
        this.database = database;
    }

    @Override
    public Object execute() {
        return insertAddresses();
    }

    public Long insertAddresses() {
        // Stays startId when positions is empty or every address matches an existing contact;
        // otherwise it ends as the id of the last inserted row.
        long id = startId;
        for (Integer position : (List<Integer>) this.positions) {
            cursor.moveToPosition(position);
            String address = PhoneUtils.normalizeAddress(cursor.getString(2), type);
            Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(address), "address is empty or null, original address: " + cursor.getString(2));
            // Loose matching is asked for only with type 1 addresses of at least eight characters.
            ContactAddress contact = ContactDatabase.findContact(address, type == 1 && address.length() >= 8);
            if (contact != null) {
                database.updateNativeAddressLink(contact.getId(), cursor.getLong(0), cursor.getLong(1), cursor.getInt(3), cursor.getString(4));
            } else {
                id = database.insertContactAddressDetails(address, null, cursor.getLong(1), cursor.getLong(0), type, cursor.getInt(3), (byte) 2, cursor.getString(4));
            }
        }
        return id;
    }
}
