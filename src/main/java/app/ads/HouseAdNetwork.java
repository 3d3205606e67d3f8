package app.ads;

/**
 * An ad from the app's own ad network, with its image request callback.
 */
public class HouseAdNetwork extends AdNetwork implements Labeled, Validatable<HouseAdNetwork> {

    private ImageRequest callback;
    private String label;
    private String networkName = AdNetworkType.Pinger.getType();
    private long timestamp;

    /**
     * Uses the no-arg AdNetwork constructor, so display is 4000 ms, format is "image" and slotId
     * is null.
     */
    public HouseAdNetwork(String trackingId, ImageRequest callback) {
        setTrackingId(trackingId);
        this.callback = callback;
        label = "N/A";
        // Creation time in epoch milliseconds. setTimestamp can replace it.
        timestamp = System.currentTimeMillis();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public ImageRequest getCallback() {
        return callback;
    }

    /**
     * Reports "pinger", the type string of AdNetworkType.Pinger, unless setNetworkName changed it.
     */
    @Override
    public String getNetworkName() {
        return networkName;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The ad's click-through link, which it keeps as its tracking id.
     */
    public String getLinkUrl() {
        return getTrackingId();
    }

    public String getId() {
        return getPlacement();
    }

    public void setId(String id) {
        setPlacement(id);
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * Every instance counts as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
