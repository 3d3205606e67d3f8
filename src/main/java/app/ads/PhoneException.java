/*
 * Unchecked exception for phone failures, built from a message, a cause, or both.
 */
package app.ads;

public class PhoneException extends RuntimeException {
    static final long serialVersionUID = -4086729973971783390L;

    public PhoneException(String message) {
        super(message);
    }

    public PhoneException(Throwable cause) {
        super(cause);
    }

    public PhoneException(String message, Throwable cause) {
        super(message, cause);
    }
}
