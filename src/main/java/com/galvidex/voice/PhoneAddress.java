package com.galvidex.voice;

public class PhoneAddress {

    private final String mNumber;

    public PhoneAddress(String number) {
        mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * The number itself, so an address can travel through an intent as text.
     */
    @Override
    public String toString() {
        return mNumber;
    }
}
