// Stand-in for Volley's RetryPolicy, under the name the code uses.
package app.ads;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(PlaybackEvent error) throws PlaybackEvent;
}
