/*
 * Retry policy whose timeout grows on each retry and which rethrows the given error once the retry
 * count passes maxRetries.
 */
package app.ads;

public class DefaultRetryPolicy implements RetryPolicy {
    private int currentRetry;
    private int currentTimeout;
    private final float backoffMultiplier;
    private final int maxRetries;

    public DefaultRetryPolicy() {
        // Defaults to 2500 ms, one retry and a multiplier of 1.0.
        this(2500, 1, 1.0f);
    }
    public DefaultRetryPolicy(int initialTimeout, int maxRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return this.currentTimeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return this.currentRetry;
    }

    @Override
    public void retry(PlaybackEvent playbackEvent) throws PlaybackEvent {
        this.currentRetry++;
        // The new timeout is the old one times (1 + multiplier), e.g. 2500 at 1.0 becomes 5000.
        this.currentTimeout = (int)((float)this.currentTimeout + (this.backoffMultiplier * (float)this.currentTimeout));
        if (!hasAttemptsLeft()) {
            throw playbackEvent;
        }
    }

    /**
     * With maxRetries 1, the first retry (count 1) is allowed and the second (count 2) throws.
     */
    protected boolean hasAttemptsLeft() {
        return this.currentRetry <= this.maxRetries;
    }
}
