/*
 * An exception that carries an IabResult. The int-and-message constructors wrap their values in a
 * new IabResult, and the exception's message is taken from that result.
 */
package app.ads;

public class IabException extends Exception {

    private static final long serialVersionUID = 5415369365307179471L;
    private IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every other constructor ends up here, so mResult is always set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(),cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    
    public IabResult getResult() {
        return mResult;
    }
}
