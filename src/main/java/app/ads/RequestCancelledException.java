package app.ads;

/** Signals that request has been cancelled */
public class RequestCancelledException extends RuntimeException {
    // Empty
}
