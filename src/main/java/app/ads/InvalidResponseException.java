/*
 * Checked exception that keeps the rejected response code and puts it in its message, e.g.
 * "Invalid response code: 500".
 */
package app.ads;

public class InvalidResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private int responseCode;
    
    public InvalidResponseException(int responseCode) {
		super("Invalid response code: " + responseCode);
		this.responseCode = responseCode;
	}
    
    public int getResponseCode() {
		return responseCode;
	}
}
