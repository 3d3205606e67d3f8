/*
 * Immutable record of a cached ad's URL, name and timestamp.
 */
package app.ads;

public class CachedAd implements Validatable<CachedAd> {
    private String url;
    private String name;
    private long timestamp;

    public CachedAd(String str, String str2, long j) {
        this.url = str;
        this.name = str2;
        this.timestamp = j;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean isValid() {
        // Reports every instance as not valid, whatever its fields hold.
        return false;
    }
}
