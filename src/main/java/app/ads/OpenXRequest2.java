/*
 * Describes one OpenX ad request in which every targeting value is sent as a request header
 * through setHeader. The URL is the production endpoint unless demo mode is switched on. Header
 * names are short keys such as auid, cnt, age and gen. When location is missing, only the lt flag
 * is sent, with a value from decodeKey.
 */
package app.ads;

import android.location.Location;

public class OpenXRequest2 extends AdRequest4 {

    private static final byte[] key = {51, 58, 94, -89};
    private static int seed = 0x7d;
    private final String productionUrl = "http://us-ads.openx.net/ma/1.0/arh";
    private final String demoUrl = "http://oxdemo-d.openxenterprise.com/ma/1.0/arh";
    private final String noFillMessage = "OpenX ad not filled.";

    public OpenXRequest2(int what, String auid) {
        super(what);
        // Starts on the production URL; only setDemoMode(true) changes it.
        url = productionUrl;

        // Account unit id
        setHeader("auid", auid);
    }

    // Demo Mode
    public void setDemoMode(boolean test) {
        // Once demo mode is on, calling this with false does not return to the production URL.
        if (test) {
            url = demoUrl;
        }
    }

    public void setApiFramework(String apiFramework) {
        setHeader("af", apiFramework);
    }

    // Advertising id
    public void setAdvertisingId(String advertisingId) {
        setHeader("did.adid", advertisingId);
    }

    public void setCountry(String country) {
        // A null country throws NullPointerException here.
        setHeader("cnt", country.toLowerCase());
    }

    public void setAdTrackingDisabled(boolean disable) {
        // The value is inverted: disabling tracking sends 0, and allowing it sends 1.
        if (disable) {
            setHeader("did.adid.enabled", "0");
        } else {
            setHeader("did.adid.enabled", "1");
        }
    }

    // Application Name
    public void setAppName(String appName) {
        setHeader("app.name", appName);
    }

    // Application Bundle - package name
    public void setAppBundle(String appBundle) {
        setHeader("app.bundle", appBundle);
    }

    public void setIp(String ip) {
        setHeader("ip", ip);
    }

    // Device connectivity type
    public void setNetwork(String network) {
        setHeader("net", network);
    }

    /**
     * @param age - user's years
     */
    @Override
    public void setAge(int age) {
        // An age of 25 is sent as the header value 25.
        setHeader("age", age + "");
    }

    /**
     * @param gender - user's gender
     */
    @Override
    public void setGender(int gender) {
        // 1 = male, anything else = female
        String sGender = (gender == 1) ? "M" : "F";
        setHeader("gen", sGender);
    }

    /**
     * @param location - user's geolocation
     */
    @Override
    public void setLocation(Location location) {
        if (location != null) {
            // Coordinates use Double's default text form, e.g. 37.5 and -122.25, and lt is 1 when
            // they are present.
            setHeader("lat", location.getLatitude() + "");
            setHeader("lon", location.getLongitude() + "");
            setHeader("lt", "1");
        } else {
            setHeader("lt", decodeKey(0, 0, 0));
        }
    }

    /**
     * @param zip - user's zip code
     */
    @Override
    public void setPostalCode(String zip) {
        setHeader("zip", zip);
    }

    @Override
    protected String getNoFillMessage() {
        return noFillMessage;
    }

    /**
     * Builds a string from the key table and the three arguments; the call in setLocation is its
     * only use.
     */
    private static String decodeKey(int count, int start, int base) {
        int index = 4 - start * 4;
        byte[] table = OpenXRequest2.key;
        int length = 1 - count * 2;
        int pos = -1;
        int value = base * 4 + 50;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            index++;
            value += -last;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte step = table[index];
            index++;
            value += -step;
        }
    }
}
