/*
 * Starts the VAST cache waterfall through the parent state only when no ad of this ad type is
 * cached yet; otherwise it logs and returns null.
 */
package app.ads;

public class VastCacheLoader extends LimitCheckedState {
    public VastCacheLoader(AdConfig config, AdPreferences session, WaterfallState waterfallState) {
        super(config, session, waterfallState);
    }

    @Override
    public AdLoader2 load() {
        if (!VastCache.isCached(state.getAdType())) {
            return super.load();
        }

        AppLogger.getInstance().logInfo(state.getWaterfall(), "Vast cache aborted: a cached ad is already present");
        return null;
    }
}
