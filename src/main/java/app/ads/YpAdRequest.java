/*
 * A GET request to a fixed ad endpoint whose parameters are set as headers. It is valid only once
 * a loc value exists, which comes from setLocation with a non-null location or from setLocationZip
 * with useLocation true.
 */
package app.ads;

import android.location.Location;

public class YpAdRequest extends AdRequest4 {

    public YpAdRequest() {
        super(2007);
        this.url = "http://api.yp.com/display/v1/ad";
    }

    public void setApiKey(String apiKey) {
        setHeader("apikey", apiKey);
    }

    public void setIp(String ip) {
        setHeader("ip", ip);
    }

    public void setUserAgent(String userAgent) {
        setHeader("useragent", userAgent);
    }

    public void setVisitorId(String visitorId) {
        setHeader("visitorid", visitorId);
    }

    public void setTest(boolean test) {
        // true is sent as 1 and false as 0.
        setHeader("test", Integer.toString(test ? 1 : 0));
    }

    @Override
    public void setAge(int age) {
        setHeader("age", Integer.toString(age));
    }

    @Override
    public void setGender(int gender) {
        // Shifts the account's value down by one, e.g. 1 is sent as 0 and 2 as 1.
        gender = gender - 1;
        setHeader("gender", Integer.toString(gender));
    }

    @Override
    public void setPostalCode(String value) {
        // Sets nothing; postal codes go through setLocationZip instead.
        Assertions.assertTrue(BuildFlags.DEBUG, "Do not use this method!!!");
    }

    /**
     * Set location zip code.
     *
     * @param locationZip
     * @param useLocation also send the zip code as the location
     */
    public void setLocationZip(String locationZip, boolean useLocation) {
        if (useLocation) {
            setHeader("loc", locationZip);
        }
        setHeader("zip", locationZip);

    }

    /**
     * Set location lat:lon
     *
     * @param location
     */
    @Override
    public void setLocation(Location location) {
        if (location != null) {
            // e.g. 40.5 and -73.25 give 40.5:-73.25. A null location leaves any earlier loc header
            // in place.
            String loc = location.getLatitude() + ":" + location.getLongitude();
            setHeader("loc", loc);
        }
    }

    @Override
    public boolean isValid() {

        // Checks only the header, so a zip code sent as loc also makes the request valid.
        if (getHeader("loc") == null) {
            AppLogger.getInstance().logDebug(getLogTag(), "Skip request: Location not provided.");
            return false;
        }
        return true;
    }

    @Override
    protected String getNoFillMessage() {
        return "Att ad not filled";
    }
}
