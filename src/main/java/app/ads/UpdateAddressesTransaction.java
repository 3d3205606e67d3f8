/*
 * Transaction body that updates native contact names. It walks three parallel lists of Long ids,
 * Byte states and string pairs, and calls updateNativeContactName once per index.
 */
package app.ads;

import android.util.Pair;

import java.util.List;

final class UpdateAddressesTransaction implements ManagedDatabase.TransactionBody {
    final List ids;
    final List types;
    final List pairs;

    UpdateAddressesTransaction(List ids, List types, List pairs) {
        this.ids = ids;
        this.types = types;
        this.pairs = pairs;
    }

    @Override
    public Object execute() {
        return updateAddresses();
    }

    public Void updateAddresses() {
        MessagingDatabase database = MessagingDatabase.getInstance();

        Byte byteState;
        Pair<String, String> contactNamePair;
        // Bounded by ids, so types and pairs must hold at least as many elements, matched by
        // index.
        for (int index = 0; index < ids.size(); index++) {
            byteState = (Byte) types.get(index);
            contactNamePair = (Pair<String, String>) pairs.get(index);

            // The pair's first and second strings are passed in that order.
            database.updateNativeContactName((Long) ids.get(index),
                    contactNamePair.first,
                    contactNamePair.second,
                    (byteState == 1) ? (byte) 4 : byteState);
        }

        return null;
    }
}
