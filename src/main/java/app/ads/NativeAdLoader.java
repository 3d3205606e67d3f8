package app.ads;

public class NativeAdLoader extends LimitCheckedState {

    public NativeAdLoader(AdConfig config, AdPreferences session, WaterfallState waterfallState) {
        super(config, session, waterfallState);
    }

    @Override
    public AdLoader2 load() {
        // Aborts if ads are hidden or there are already two items
        long result = DbOps.getFirstLong(context.getContext());

        // Fetches only when ads are shown and the value read is at most 1. A larger value flags
        // the waterfall for refresh instead.
        if (!tracker.isHideAds()) {
            if (result <= 1L) {
                return super.load();
            } else {
                AppLogger.getInstance().logInfo(AppLogger.LogArea.INA, "Native Ad fetch aborted: already two items existing in the db");
                tracker.setShouldRefreshAd(state.getWaterfall(), true);
            }
        } else {
            // if we have stored ad(s) but hideAds is true, delete records
            if(result != 0) {
                // With ads hidden, any stored ads are cleared and no fetch follows.
                NativeAdHelper.clearNativeAds(context.getContext());
            }

            AppLogger.getInstance().logInfo(AppLogger.LogArea.INA, "Native Ad fetch aborted: idHideAds = true");
        }

        return null;
    }
}
