// Stand-in for the Facebook SDK 3.x request error.
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        AUTHENTICATION_REOPEN_SESSION, CLIENT
    }

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Always CLIENT, where the Facebook SDK derives the category from the error code.
     */
    public Category getCategory() {
        return Category.CLIENT;
    }

    public int getRequestStatusCode() {
        return -1;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
