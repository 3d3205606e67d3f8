package com.galvidex.voice;

public enum NetworkType {
    UNKNOWN(""), NOT_CONNECTED(""), MOBILE("3g"), WIFI("wifi");

    private final String mValue;

    NetworkType(String value) {
        mValue = value;
    }

    /**
     * The name sent to the server in call logs.
     */
    public String getValue() {
        return mValue;
    }
}
