/*
 * Builds impression reports for ads from one of three inputs: a list of AdContext payloads, a raw
 * body string, or only a URL string. Setters add waterfall statistics, location and VAST progress
 * as query parameters. configure then writes either the JSON form of the payloads or the raw body
 * as the HTTP body. With the single-string constructor, configure does nothing and getFullUrl
 * returns that string instead of the URL the base class would build.
 */
package app.ads;

import android.location.Location;
import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

import java.util.List;

import org.json.JSONObject;

public class ImpressionRequest extends BaseNativeAdRequest {
    private static int keySeed = 0x58;
    /**
     * Byte table read only by buildKeyString.
     */
    private static final byte[] keyData = new byte[] { 51, 69, -74, -119 };
    private List<AdContext> payloads;
    private String body;
    private String userAgent;

    public ImpressionRequest(final String user, final AdView.AdType adType, String errorMessage, List<AdContext> contexts) {
        super(user, adType, errorMessage, 2009);
        payloads = contexts;
    }

    public ImpressionRequest(final String user, final AdView.AdType adType, String errorMessage, String body) {
        super(user, adType, errorMessage, 2009);
        this.body = body;
    }

    /**
     * getFullUrl returns this string as the complete request URL whenever it is non-empty, and
     * configure skips all setup for requests built this way.
     */
    public ImpressionRequest(final String userAgent) {
        super(2009);
        this.userAgent = userAgent;
    }

    public void setUnfilled(final List<String> unfilled) {
        // A null or empty list adds no unfilled parameter; otherwise the names are joined with
        // commas.
        if (unfilled == null || unfilled.size() <= 0) {
            return;
        }
        addParam("unfilled", TextUtils.join(",", unfilled));
    }

    public void setLocation(final Location location, final LocationTracker.DataSource source) {
        String serverLoc = "";
        // A null location sends empty lat and long values and an empty serverLoc.
        String lat = location != null ? location.getLatitude() + "" : "";
        String lng = location != null ? location.getLongitude() + "" : "";

        addParam("lat", lat);
        addParam("long", lng);
        if (location != null) {

            // SERVER sends "1" and CACHE sends "3"; TEST and DEVICE send the string produced by
            // buildKeyString.
            switch (source) {
                case SERVER:
                    serverLoc = "1";
                    break;
                case CACHE:
                    serverLoc = "3";
                    break;
                case TEST:
                case DEVICE:
                    serverLoc = buildKeyString(0, 0, 0);
                    break;
            }
        }

        addParam("serverLoc", serverLoc);
    }

    @Override
    public void configure(HttpConnection2 httpCon) throws Throwable {
        // Only requests built with payloads or a body call the base configure and set a body.
        // Payloads take precedence when both exist.
        if (payloads != null || body != null) {
            super.configure(httpCon);

            if (payloads != null) {
                final JSONObject body = AdUtils.toJson(payloads);
                httpCon.setBody(body.toString().getBytes());
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " body data: " + body.toString());
            } else if (body != null) {
                httpCon.setBody(body.getBytes());
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " body data: " + body);
            } else{
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " body data empty");
            }
        }
    }

    public void setCount(final int count) {
        addParam("count", count + "");
    }

    public void setWfFailed(final boolean wfFailed) {
        addParam("WFfailed", wfFailed ? "1" : "0");
    }

    public void setWfFailedNum(final int num) {
        addParam("WFfailedNum", num + "");
    }

    public void setWfLatency(final long latency) {
        // Milliseconds are sent as seconds with a decimal part, so 1500 gives "1.5".
        addParam("WFlatency", latency / 1000.0 + "");
    }

    public void setWfDisplayTime(final long displayTime) {
        // Uses the same conversion: 250 gives "0.25".
        addParam("WFdisplayTime", displayTime / 1000.0 + "");
    }

    @Override
    protected String getUrl() {
        return config.getImpressionUrl();
    }

    @Override
    public String getFullUrl() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        return super.getFullUrl();
    }

    @Override
    protected AppLogger.LogArea getLogTag() {
        return AppLogger.toLogArea(adType);
    }

    public void setVastEvents(TrackingEvent events) {
        // Each event maps to a stage number, and every stage up to it is flagged. Midpoint (2)
        // sends start, firstQuartile and midpoint as "1" and the other two as "0". A null or
        // unlisted event keeps -1 and sends all five as "0".
        int value = -1;
        if (events != null) {
            switch (events) {
                case start:
                    value = 0;
                    break;
                case firstQuartile:
                    value = 1;
                    break;
                case midpoint:
                    value = 2;
                    break;
                case thirdQuartile:
                    value = 3;
                    break;
                case complete:
                    value = 4;
                    break;
                default:
                    AppLogger.getInstance().logDebug(getLogTag(), "Cannot treat vast event " + events + " for impression report.");
                    break;
            }
        }

        addParam("start", value >= 0 ? "1" : "0");
        addParam("firstQuartile", value >= 1 ? "1" : "0");
        addParam("midpoint", value >= 2 ? "1" : "0");
        addParam("thirdQuartile", value >= 3 ? "1" : "0");
        addParam("complete", value >= 4 ? "1" : "0");
    }

    // Builds a string from the encoded byte table.
    private static String buildKeyString(int offset, int lengthFactor, int valueFactor)
    {
        // The output has lengthFactor * 4 + 1 bytes. The first byte is valueFactor * 3 + 50, and
        // each following byte is the previous value minus the next keyData entry.
        int length = lengthFactor * 4 + 1;
        byte[] out = new byte[length];
        int pos = 0;
        int dataIndex = 3 - offset * 4;
        byte[] data = keyData;
        int value = valueFactor * 3 + 50;
        if (data == null) {
            value = dataIndex + -length;
        }
        while (true) {
            out[(pos++)] = ((byte)value);
            if (pos == length) {
                // This String constructor turns each byte into one char whose high eight bits are
                // 0.
                return new String(out, 0);
            }
            dataIndex += 1;
            value += -data[dataIndex];
        }
    }
}
