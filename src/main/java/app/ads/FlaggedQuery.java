/*
 * Chooses between two MessagingDatabase cursor queries that take the same four arguments. All five
 * values are fixed at construction. When execute() runs, flag true selects
 * getConversationItemSummaries and false selects getConversationItemsBySyncFlags. Either way,
 * byteA, byteB, byteC and extraFlag are passed in that order.
 */
package app.ads;

import android.database.Cursor;

final class FlaggedQuery implements ManagedDatabase.TransactionBody {
    final boolean flag;
    final byte byteA;
    final byte byteB;
    final byte byteC;
    final boolean extraFlag;

    FlaggedQuery(boolean flag, byte byteA, byte byteB, byte byteC, boolean extraFlag) {
        this.flag = flag;
        this.byteA = byteA;
        this.byteB = byteB;
        this.byteC = byteC;
        this.extraFlag = extraFlag;
    }

    @Override
    public Object execute() {
        return this.query();
    }

    public Cursor query() {
        MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return this.flag ?
                messagingDatabase.getConversationItemSummaries(this.byteA, this.byteB, this.byteC, this.extraFlag) :
                messagingDatabase.getConversationItemsBySyncFlags(this.byteA, this.byteB, this.byteC, this.extraFlag);
    }
}
