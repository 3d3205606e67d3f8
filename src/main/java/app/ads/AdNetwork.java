package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

/**
 * Represents the meta data for an ad network
 */
public class AdNetwork {

    /**
     * Read and written by getPlacement/setPlacement. The field named placement below holds the
     * tracking id instead.
     */
    private String placementName;
    private long expiryTime;
    private long displayDuration;
    /**
     * When this is null or empty, getSlotId looks up the id through the data collector, keyed by
     * network name.
     */
    protected String slotId;

    private String adFormat;
    private String networkName;
    protected String placement;
    private String appKey;
    private Object extra;
    private String creativeId;

    /**
     * Defaults: ads show for 4000 ms and use the "image" format.
     */
    public AdNetwork() {
        displayDuration = 4000L;
        adFormat = "image";
    }

    /**
     * Does not chain to the no-arg constructor, so displayDuration starts at 0 and slotId stays
     * null.
     */
    public AdNetwork(String adNetwork, String adFormat) {
        this.networkName = adNetwork;
        this.adFormat = adFormat;
    }

    public AdNetwork(String slotId) {
        this();
        this.slotId = slotId;
    }

    public String getPlacement() {
        return placementName;
    }

    public void setPlacement(String placement) {
        this.placementName = placement;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Sets the maximum time this ad should be displayed.
     *
     * @param displayDuration the maximum number of milliseconds to display this ad. If it is 0 or less, it will be reset to the default of 4 seconds.
     */
    public void setDisplayDuration(long displayDuration) {
        this.displayDuration = (displayDuration > 0) ? displayDuration : 4000;
    }

    /**
     * Gets the maximum time this ad should be displayed.
     *
     * @return the maximum number of milliseconds to display this ad
     */
    public long getDisplayDuration() {
        return displayDuration;
    }


    /**
     * An explicit slotId wins. Otherwise adType is the lookup key, e.g. "banner", under this
     * network's name.
     */
    public String getSlotId(String adType) {
        if (TextUtils.isEmpty(slotId)) {
            return AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), adType);
        }

        return this.slotId;
    }

    public String getSlotId() {
        if (TextUtils.isEmpty(slotId)) {
            // "all_screens" is the shared key that the id maps also fall back to for any
            // placement.
            return AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), "all_screens");
        }

        return slotId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Backed by the placement field, not by placementName.
     */
    public String getTrackingId() {
        return placement;
    }

    public void setTrackingId(String trackingId) {
        this.placement = trackingId;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Overridden to true by the VAST network subclasses.
     */
    public boolean isVast() {
        return false;
    }

    public boolean supportsFormat(AdView.AdType adType) {
        return false;
    }

    /**
     * Whether the ad fills the screen width (and a 100dp banner) because it has no slot for the
     * ad type; the networks with slots answer from them.
     */
    public boolean isSlotNull(AdView.AdType adType) {
        return false;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

}
