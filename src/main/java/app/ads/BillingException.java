/*
 * Checked exception for billing failures, with or without a message.
 */
package app.ads;

public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    public BillingException() {
    }

    public BillingException(String string) {
        super(string);
    }
}
