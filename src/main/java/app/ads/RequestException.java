package app.ads;

/** Signals that an error occurred during request processing */
public class RequestException extends Exception {

    /** Constructs a new exception with the specified cause */
    public RequestException(Throwable throwable) {
        // Wrapping hides the cause from handleError, so an IOException wrapped here is reported as
        // ERROR_PROCESS, not ERROR_IO.
        super(throwable);
    }

    /** Constructs a new exception with the specified detail message */
    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    /** Constructs a new exception with the specified detail message and cause */
    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    private static final long serialVersionUID = -127307301435398215L;    
}
