// Stand-in for the Facebook SDK 3.x Graph response: here always an error, with no body.
package com.facebook;

public class Response {

    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return null;
    }
}
