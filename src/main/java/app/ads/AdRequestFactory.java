/*
 * Picks an AdRequest3 implementation from the ad type, and a per-network factory then picks the
 * class from the network type.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class AdRequestFactory
{
    public static AdRequest3<?> create(final AdView.AdType adType, final AdNetworkType adNetworkType) {
        switch (adType) {
            // Types without a case go through Assertions.check and return null, so callers must
            // handle a null request.
            default:
                Assertions.check(BuildFlags.DEBUG, "Unhandled adType = " + adType);
                return null;
            // RECT and FULL_SCREEN share one factory.
            case RECT:
            case FULL_SCREEN:
                return NativeAdRequestFactory.create(adNetworkType);
            case NATIVE_AD:
                return AdLoaderFactory.create(adNetworkType);
            case VIDEO_REWARD:
                return RewardLoaderFactory.create(adNetworkType);
        }
    }
}
