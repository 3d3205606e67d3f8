/*
 * Calls MessagingDatabase.insertContactAddress with key, type and the fixed arguments 1 and (byte)
 * 2, and returns the Long it produces.
 */
package app.ads;

final class LookupIdTask implements ManagedDatabase.TransactionBody {
    final String key;
    final byte type;

    LookupIdTask(String key, byte type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public Object execute() {
        return lookupId();
    }

    public Long lookupId() {
        return MessagingDatabase.getInstance().insertContactAddress(key, type, 1, (byte) 2);
    }
}
