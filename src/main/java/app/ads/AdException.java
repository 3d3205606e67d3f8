/*
 * Unchecked exception holding only a message, so throwers need not declare it.
 */
package app.ads;

public class AdException extends RuntimeException {
    public AdException(String message) {
        super(message);
    }
}
