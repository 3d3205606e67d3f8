/*
 * Entry point and restart point of a waterfall. For the four waterfalls it supports, it asks
 * AdLoaderFactory2 for the first loader state and carries the WaterfallState along; any other
 * waterfall triggers the assertion and returns null.
 */
package app.ads;

/**
 * Dispatches a waterfall request to the appropriate state
 */
public class WaterfallDispatcher extends AdLoader2 {
    private AdConfig config;
    private AdPreferences session;
    private WaterfallState waterfallState;

    public WaterfallDispatcher(AdConfig config, AdPreferences session,
                               WaterfallState waterfallState) {
        this.config = config;
        this.session = session;
        this.waterfallState = waterfallState;
    }

    /**
     * Starts a fresh state with zero attempts, no failed networks and a request time of 0 until
     * set.
     */
    public WaterfallDispatcher(AdConfig config, AdPreferences session,
                               WaterfallType waterfall) {
        this(config, session, new WaterfallState(waterfall));
    }

    @Override
    public AdLoader2 load() {
        switch (waterfallState.getWaterfall()) {
            case LREC_VAST_CACHE:
            case FULL_SCREEN_VAST_CACHE:
            case NATIVE_AD:
            case VIDEO_REWARD:
                return AdLoaderFactory2.createLoader(config, session, waterfallState);

            default:
                Assertions.check(BuildFlags.debug, "Unhandled waterfall = " + waterfallState.getWaterfall());
        }

        return null;
    }
}
