/*
 * Phone number with its formatted form, owner, region, country code and a status byte. parseStatus
 * turns a one-letter status into that byte, and ordering compares the raw numbers.
 */
package app.ads;

/**
 * Phone number with its status, ordered by number
 */
public class PhoneNumberInfo implements Comparable {

    private String number;

    private String formattedNumber;

    private String ownerName;

    private byte status;

    private String countryCode;

    private String region;

    public PhoneNumberInfo(String number, String formattedNumber, byte status, String region, String countryCode, String ownerName) {
        this.number = number;
        this.formattedNumber = formattedNumber;
        this.status = status;
        this.region = region;
        this.countryCode = countryCode;
        this.ownerName = ownerName;
    }

    /**
     * Status-only instance with every string null, so compareByNumber involving it throws
     * NullPointerException.
     */
    public PhoneNumberInfo(byte status) {
        this(null, null, status, null, null, null);
    }

    public String getNumber() {
        return number;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public byte getStatus() {
        return status;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRegion() {
        return region;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * "O" maps to 2, "P" to 4 and "R" to 8. Any other string throws IllegalArgumentException with
     * the text in its message, and null throws NullPointerException. Matching is case-sensitive,
     * so "o" is rejected.
     */
    public static byte parseStatus(String numberVerificationStatus) {

        byte result;
        if(numberVerificationStatus.equals("O")) {
            result = 2;
        }
        else if(numberVerificationStatus.equals("P")) {
            result = 4;
        }
        else if(numberVerificationStatus.equals("R")) {
            result = 8;
        }
        else {
            throw new IllegalArgumentException("Unknown phone number status: "+numberVerificationStatus);
        }
        return result;
    }

    public int compareByNumber(PhoneNumberInfo q) {
        // Plain lexicographic String order, so "10" sorts before "9". A null number on either side
        // throws NullPointerException.
        final int result = number.compareTo(q.getNumber());
        return result;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for an argument that is not a PhoneNumberInfo.
        return compareByNumber((PhoneNumberInfo)another);
    }
}
