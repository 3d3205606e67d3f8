/*
 * Builds a Verve HTML ad request by setting named headers on StringAdRequest, which is built with
 * 2048 and pointed at a fixed URL. The constructor fixes the interstitial header to "0" and the ad
 * unit to "mma"; public setters add bid, IP, location, user agent, event, user info, grid,
 * category and placement headers.
 */
package app.ads;

import android.location.Location;

public class VerveAdRequest extends StringAdRequest {
    private final String interFlag = "0";
    private final String adUnit = "mma";
    private final String notFilledMessage = "Verve ad not filled";

    public VerveAdRequest() {
        super(2048);
        this.url = "https://adcel.vrvm.com/htmlad";
        setInterstitial("0");
        setAdUnit("mma");
    }

    @Override
    protected String getNotFilledMessage() {
        return this.notFilledMessage;
    }

    /**
     * The location, status, error and message callbacks do nothing.
     */
    public void onLocation(Location location) {
    }

    public void onStatus(int i) {
    }

    public void onError(int i) {
    }

    public void onMessage(String str) {
    }

    public void setBid(String str) {
        setHeader("b", str);
    }

    public void setIp(String str) {
        setHeader("ip", str);
    }

    public void setLocation(String str) {
        // A null location leaves the ll header unset rather than sending an empty value.
        if (str != null) {
            setHeader("ll", str);
        }
    }

    private void setInterstitial(String str) {
        setHeader("inter", str);
    }

    public void setUserAgent(String str) {
        setHeader("ua", str);
    }

    public void setEventId(String str) {
        setHeader("ei", str);
    }

    public void setUserInfo(String str) {
        setHeader("ui", str);
    }

    public void setGridEnabled(boolean z) {
        // Enabled sends uis=gr and disabled sends uis=g, so the header is set on either call.
        if (z) {
            setHeader("uis", "gr");
        } else {
            setHeader("uis", "g");
        }
    }

    private void setAdUnit(String str) {
        setHeader("adunit", str);
    }

    public void setCategory(String str) {
        setHeader("c", str);
    }

    public void setPlacement(String str) {
        setHeader("p", str);
    }
}
