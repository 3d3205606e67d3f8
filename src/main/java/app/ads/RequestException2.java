/*
 * Unchecked exception, with or without a wrapped cause.
 */
package app.ads;

public class RequestException2 extends RuntimeException {
    public RequestException2() {
    }

    public RequestException2(Exception e) {
        super(e);
    }
}
