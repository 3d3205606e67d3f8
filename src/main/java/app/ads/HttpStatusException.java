/*
 * Carries an HTTP status code; Request2.handleError copies it into message.arg2 and sets arg1 to
 * ERROR_RESPONSE_CODE.
 */
package app.ads;

/** Encapsulates erroneous http status codes */
public class HttpStatusException extends Exception {

    public HttpStatusException(int statusCode) {
        super("Invalid response code: " + statusCode);
        responseCode = statusCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    private int responseCode;
    
    private static final long serialVersionUID = 1L;
}
