/*
 * Mutable holder for one ad request: only the network type is set at construction, and every other
 * field stays null or zero until its setter is called. AdNetworkFactory2 reads the network type
 * and the targeting's ad type from it to choose an ad source, and that source receives this same
 * object.
 */
package app.ads;

import java.util.List;

import org.json.JSONObject;

public class AdRequest2 {

    /**
     * Selects the ad source class in AdNetworkFactory2; setNetworkType can change it, so it must
     * hold its final value before the factory runs.
     */
    private AdNetworkType networkType;
    private long fetchTime;
    private long loadTime;
    private String adId;
    private String adText;
    private NativeAd sizeInfo;
    private String sessionId;
    /**
     * Its ad type is checked by AdNetworkFactory2, so it must be set before create is called.
     */
    private WaterfallState targeting;
    private Object payload;
    private String clickUrl;
    private JSONObject rawJson;
    private List<AdContext> items;

    public AdRequest2(AdNetworkType networkType) {
        this.networkType = networkType;
    }

    public AdNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(AdNetworkType networkType) {
        this.networkType = networkType;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public NativeAd getSizeInfo() {
        return sizeInfo;
    }

    public void setSizeInfo(NativeAd sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public void setTargeting(WaterfallState targeting) {
        this.targeting = targeting;
    }

    public WaterfallState getTargeting() {
        return targeting;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public List<AdContext> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getItems.
     */
    public void setItems(List<AdContext> ads) {
        this.items = ads;
    }
}
