/*
 * Final step of a native fill: it inserts the ad with its network into the native ad database
 * while holding the database session. The session is released in finally, even when the insert
 * throws. A failed insert returns an AdRefreshScheduler that retries the native waterfall after
 * 1000 ms, and success returns null.
 */
package app.ads;

import android.content.Context;

/**
 * Stores {@link NativeAd} object into the database
 */
public class NativeAdStoreTask extends AdLoader2 {
    private NativeAd adData;
    private AdRequest2 adNetwork;
    private Context context;

    public NativeAdStoreTask(Context context, AdRequest2 adNetwork, NativeAd adData) {
        this.adData = adData;
        this.adNetwork = adNetwork;
        this.context = context;
    }

    @Override
    public AdLoader2 load() {
        AppLogger.getInstance().logInfo(AppLogger.LogArea.INA, "Storing native ad: " + adNetwork.getNetworkType());

        final NativeAdDatabase helper = NativeAdDatabase.getInstance(context);

        try {
            helper.acquire();

            boolean result = helper.insertNativeAd(adData, adNetwork);
            Assertions.check(BuildFlags.debug && result, "The insert failed");

            if (!result) {
                return new AdRefreshScheduler(context, WaterfallType.NATIVE_AD, 1000L);
            } else {
                AppLogger.getInstance().logInfo(AppLogger.LogArea.INA, "Stored native ad: " + adNetwork.getNetworkType());
            }
        } finally {
            DbUtils.releaseSession(helper);
        }

        return null;
    }
}
