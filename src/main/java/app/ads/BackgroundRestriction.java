package app.ads;

/**
 * One request the background restriction refused: its type, the reason's name, its caller trace
 * and when it happened. Stored by BackgroundRestrictionDao.
 */
public class BackgroundRestriction {
    private int identifier;
    private String restrictionName;
    private String metaData;
    private long timestamp;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getRestrictionName() {
        return restrictionName;
    }

    public void setRestrictionName(String restrictionName) {
        this.restrictionName = restrictionName;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
