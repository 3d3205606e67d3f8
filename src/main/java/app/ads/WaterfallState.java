/*
 * Mutable progress record shared by every state of one waterfall run. It holds the waterfall type,
 * the attempt count raised on each restart, the distinct networks that failed, the request time
 * and the elapsed time to a fill.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView.AdType;

import java.util.HashSet;
import java.util.Set;

/**
 * Retains context state of the waterfall fetching algorithm
 */
public class WaterfallState {
    private WaterfallType waterfall;
    private int attemptCount;
    private Set<String> failedNetworks;
    private long requestTime;
    private long fetchStartTime;

    public WaterfallState(WaterfallType waterfall) {
        this.waterfall = waterfall;
        this.failedNetworks = new HashSet<String>();
    }

    public WaterfallType getWaterfall() {
        return waterfall;
    }

    public AdType getAdType() {
        // A state built with a null waterfall has a null ad type.
        return waterfall == null ? null : waterfall.getAdType();
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Mutates this state and returns it, so it can be chained into a new dispatcher.
     */
    public WaterfallState incrementAttemptCount() {
        ++attemptCount;
        return this;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setFetchStartTime(long fetchStartTime) {
        this.fetchStartTime = fetchStartTime;
    }

    public long getFetchStartTime() {
        return this.fetchStartTime;
    }

    public void addFailedNetwork(String network) {
        failedNetworks.add(network);
    }

    /**
     * Counts distinct names, since the set drops repeats.
     */
    public int getFailedNetworkCount() {
        return failedNetworks.size();
    }
}
