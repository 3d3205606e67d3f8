/*
 * Maps a waterfall to its first loader state. Native ads get NativeAdLoader, both VAST cache
 * waterfalls get VastCacheLoader and reward video gets RewardRequestWrapper, each given the same
 * WaterfallState.
 */
package app.ads;

public class AdLoaderFactory2 {
    public static AdLoader2 createLoader(AdConfig config, AdPreferences session,
                                         WaterfallState waterfallState) {

        switch (waterfallState.getWaterfall()) {
            case NATIVE_AD:
                return new NativeAdLoader(config, session, waterfallState);

            case LREC_VAST_CACHE:
            case FULL_SCREEN_VAST_CACHE:
                return new VastCacheLoader(config, session, waterfallState);

            case VIDEO_REWARD:
                return new RewardRequestWrapper(config, session, waterfallState);

            default:
                Assertions.check(BuildFlags.debug, "Unhandled adType = " + waterfallState.getAdType());
        }

        // Reached only for other waterfalls, after the assertion.
        return null;
    }
}
