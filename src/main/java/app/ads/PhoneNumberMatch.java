package app.ads;

import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;

public final class PhoneNumberMatch {
    //the raw text matched
    private final String text;

    //the phone number matched
    private final Phonenumber.PhoneNumber phoneNumber;

    //the start index in the text sequence of the match, inclusive.
    private final int start;

    /**
     * Rejects a negative start with IllegalArgumentException, and a null text or number with
     * NullPointerException.
     */
    PhoneNumberMatch(int start, String text, Phonenumber.PhoneNumber phoneNumber) {
        if (start < 0) {
            throw new IllegalArgumentException("Start index must be >= 0.");
        }
        if (text == null || phoneNumber == null) {
            throw new NullPointerException();
        }

        this.start = start;
        this.text = text;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Indicates whether some other object is "equal to" this one. Two PhoneNumberMatches are
     * considered to be equal if they refer to the same phone number and the start indices and text
     * of the match are identical.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhoneNumberMatch)) {
            return false;
        }
        PhoneNumberMatch otherMatch = (PhoneNumberMatch) other;
        return text.equals(otherMatch.text) && start == otherMatch.start && phoneNumber.equals(otherMatch.phoneNumber);
    }

    /**
     * Returns the (0-based) end index of the input text sequence to substring out the range of
     * characters corresponding to this {@code PhoneNumberMatch}.
     */
    public int getEnd() {
        // The end index is exclusive. For example, start 5 with text "555-1234" (8 characters)
        // gives end 13.
        return start + text.length();
    }

    /**
     * Returns the (0-based) start index of the input text sequence at which the phone number of this
     * {@code PhoneNumberMatch} can be found.
     *
     * @return the start index of the current match
     */
    public int getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal matches hash alike.
        return Arrays.hashCode(new Object[]{start, text, phoneNumber});
    }

    @Override
    public String toString() {
        // Shown as a half-open range, for example "[5,13)".
        return "PhoneNumberMatch [" + getStart() + "," + getEnd() + ") " + text;
    }
}
