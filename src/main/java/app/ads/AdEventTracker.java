/*
 * Builds and sends an ad event report to the event URL from the shared config, as a set of named
 * parameters. Each setter adds one parameter through addParam. Setters that take a String skip
 * null values, so those parameters are left out. Booleans are sent as "1"/"0", and latencies are
 * sent in seconds.
 */
package app.ads;

import android.location.Location;

import com.galvidex.adlib.ui.AdView;

public class AdEventTracker extends BaseNativeAdRequest{
    public AdEventTracker(String appId, AdView.AdType adType, String placementId) {
        // Passes the fixed request code 2008 to the base request together with the app, ad type
        // and placement.
        super(appId, adType, placementId, 2008);
    }

    @Override
    protected String getUrl() {
        // The endpoint comes from the inherited config rather than a constant, so it follows
        // whatever event URL that config holds.
        return config.getEventUrl();
    }

    public void setClickUrl(String clickUrl) {
        // A null click URL adds nothing, so the parameter is absent rather than sent empty.
        if (clickUrl != null) {
            addParam("clickUrl", clickUrl);
        }
    }

    @Override
    protected AppLogger.LogArea getLogTag() {
        return AppLogger.toLogArea(adType);
    }

    public void setServerLocation(Location location, LocationTracker.DataSource source) {
        // Starts empty, so a null location still sends serverLoc with an empty value.
        String val = "";
        if (location != null) {
            // A non-null location with a null source throws NullPointerException here, because
            // Java cannot switch on a null enum.
            switch (source) {
                case TEST:
                case DEVICE:
                    // TEST and DEVICE share one value, built by decode.
                    val = decode(0, 0, 0);
                    break;
                case CACHE:
                    val = "3";
                    break;
                case SERVER:
                    val = "1";
                    break;
            }
        }

        addParam("serverLoc", val);
    }

    public void setFinalUrl(String finalUrl) {
        if (finalUrl != null) {
            addParam("finalUrl", finalUrl);
        }
    }

    public void setLeaveApp(boolean leaveApp) {
        // Encodes the flag as "1" or "0" rather than "true"/"false".
        addParam("leaveApp", ""+ (leaveApp ? 1 : 0));
    }

    public void setLeaveAppDestination(String destination) {
        if (destination != null) {
            addParam("leaveAppDestination", destination);
        }
    }

    public void setCloseLatency(long latencyMs) {
        // Converts milliseconds to fractional seconds as a double string, e.g. 1500 gives "1.5"
        // and 0 gives "0.0".
        addParam("closeLatency", "" + (latencyMs / 1000.0));
    }

    public void setLandingDisplayed(boolean displayed) {
        addParam("landingDisplayed", ""+ (displayed ? 1 : 0));
    }

    public void setLandingLatency(long latencyMs) {
        addParam("landingLatency", "" + (latencyMs / 1000.0));
    }

    public void setLandingErrorDomain(String errorDomain) {
        if (errorDomain != null) {
            addParam("landingErrorDomain", errorDomain);
        }
    }

    public void setLandingErrorCode(int errorCode) {
        // Always added, with no sentinel check, so 0 or a negative code is sent as given.
        addParam("landingErrorCode", errorCode + "");
    }

    public void setLandingErrorStr(String errorStr) {
        if (errorStr != null) {
            addParam("landingErrorStr", errorStr);
        }
    }

    public void setCount(int count) {
        addParam("count", String.valueOf(count));
    }

    private static final byte[] keyBytes = new byte[] { (byte) 0x42, (byte) 0xae, (byte) 0x4a, (byte) 0x8c };

    // Builds a string from the encoded bytes.
    private static String decode(int indexShift, int valueShift, int lengthShift) {
        // Fills out one byte at a time: the first byte is the starting value, and each later byte
        // adds the next table entry to the running value.
        byte[] data = AdEventTracker.keyBytes;
        int value = valueShift * 2 + 50;
        int length = 1 - lengthShift * 3;
        int pos = -1;
        int index = 3 - indexShift * 3;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + index;
        }

        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            // The loop returns as soon as the last position is written, so it reads no table entry
            // past the final byte.
            if (pos == last) {
                return new String(out, 0);
            }

            value += data[index];
        }
    }

    private static int seed = 52;


}
