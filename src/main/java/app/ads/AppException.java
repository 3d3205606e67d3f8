/*
 * Checked exception whose three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package app.ads;

public class AppException extends Exception {
    private static final long serialVersionUID = -127307301435398215L;

    public AppException(Throwable throwable) {
        super(throwable);
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
