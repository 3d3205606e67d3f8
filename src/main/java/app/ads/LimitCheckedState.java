/*
 * Base loader step that checks the screen limit for the state's ad type before handing the same
 * config, preferences and state to AdFetchState. When the limit is hit, it logs the abort, flags
 * the waterfall for refresh in preferences and returns null instead of a next step.
 */
package app.ads;

import java.util.Set;

public abstract class LimitCheckedState extends AdLoader2 {

    protected AdConfig context;
    protected AdPreferences tracker;
    protected WaterfallState state;

    public LimitCheckedState(AdConfig context, AdPreferences tracker, WaterfallState state) {
        this.context = context;
        this.tracker = tracker;
        this.state = state;
    }

    @Override
    public AdLoader2 load() {

        // screen limit not hit: go on with the fetch
        if (!(Boolean) new AdLimitManager.CheckScreenLimitTask(state.getAdType().getValue()).process().obj) {

            Set limitedAdNetworks = (Set)
                    new AdLimitManager.CreateAdNetworkLimitTask(state.getAdType().getValue()).process().obj;

            return new AdFetchState(context, tracker, state);
        }

        AppLogger.getInstance().logInfo(state.getWaterfall(), "Fetch aborted: screen limit was hit");
        // With no next step returned, this flag is the only record that the waterfall still needs
        // an ad.
        tracker.setShouldRefreshAd(state.getWaterfall(), true);

        return null;
    }
}
