// Stand-in for the Gson copy inside the Millennial Media SDK: its JSON parse error.
package com.millennialmedia.google.gson;

public class JsonParseException extends RuntimeException {

    public JsonParseException(String message) {
        super(message);
    }
}
