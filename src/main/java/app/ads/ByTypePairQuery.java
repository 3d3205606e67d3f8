/*
 * Keeps two byte codes; execute() passes firstType and then secondType to
 * getConversationItemsByMethodAndState and returns that Cursor, so swapping the constructor
 * arguments changes which value reaches each parameter.
 */
package app.ads;

import android.database.Cursor;

final class ByTypePairQuery implements ManagedDatabase.TransactionBody {
    final byte firstType;
    final byte secondType;

    ByTypePairQuery(byte firstType, byte secondType) {
        this.firstType = firstType;
        this.secondType = secondType;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        return MessagingDatabase.getInstance().getConversationItemsByMethodAndState(this.firstType, this.secondType);
    }
}
