package app.ads;

/**
 * An ad answer that lacks the field the ad needs.
 */
public class AdNotFilledException extends RuntimeException {
    public AdNotFilledException(String message) {
        super(message);
    }
}
