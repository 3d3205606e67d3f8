/*
 * Transaction body that passes the text and type byte to the purchase-state update and returns its
 * Boolean result unchanged to the runner.
 */
package app.ads;

final class ByteStringQueryTask implements ManagedDatabase.TransactionBody {
    final String text;
    final byte type;

    ByteStringQueryTask(String text, byte type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public Object execute() {
        return execute9();
    }

    public Boolean execute9() {
        return MessagingDatabase.getInstance().updatePurchaseState(text, type);
    }
}
