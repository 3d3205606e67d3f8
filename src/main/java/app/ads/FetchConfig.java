/*
 * Holds allow and deny lists plus a timeout and a time-to-live for fetching; only the allow list
 * can be replaced after construction.
 */
package app.ads;

import java.util.List;

public class FetchConfig {

    private List<String> allowed;
    private List<String> denied;
    private long timeoutMillis;
    private long ttlMillis;

    public FetchConfig(List<String> allowed, List<String> denied, long timeoutMillis, long ttlSeconds) {
        this.allowed = allowed;
        this.denied = denied;
        this.timeoutMillis = timeoutMillis;
        // The TTL arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
        this.ttlMillis = ttlSeconds * 1000;
    }

    public List<String> getDenied() {
        return denied;
    }

    public List<String> getAllowed() {
        return allowed;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public long getTtlMillis() {
        return ttlMillis;
    }

    public void setAllowed(List<String> allowed) {
        this.allowed = allowed;
    }
}
