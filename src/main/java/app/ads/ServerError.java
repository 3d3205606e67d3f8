/*
 * Holds the system error text and user message that JsonRequest builds from an error response.
 */
package app.ads;

/**
 * Encapsulates a server error
 */
public class ServerError {
    public ServerError(String sysError, String userMessage) {
        this.sysError = sysError;
        this.userMessage = userMessage;
    }

    private String sysError;
    private String userMessage;
}
