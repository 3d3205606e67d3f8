/*
 * Lists the waterfalls and the ad type each one fills; LREC and its VAST cache variant both map to
 * RECT, and the full-screen pair maps to FULL_SCREEN.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView.AdType;

public enum WaterfallType {
    BANNER(AdType.BANNER),
    LREC(AdType.RECT),
    LREC_VAST_CACHE(AdType.RECT),
    FULL_SCREEN(AdType.FULL_SCREEN),
    FULL_SCREEN_VAST_CACHE(AdType.FULL_SCREEN),
    NATIVE_AD(AdType.NATIVE_AD),
    VIDEO_REWARD(AdType.VIDEO_REWARD);

    private AdType adType;

    WaterfallType(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Matches the constant's name exactly, case included; null or unknown input triggers the
     * assertion and returns null.
     */
    public static WaterfallType parseWaterfall(String value) {
        for (WaterfallType waterfallType : WaterfallType.values()) {
            if (waterfallType.toString().equals(value)) {
                return waterfallType;
            }
        }

        Assertions.check(BuildFlags.debug, "Unknown waterfall type: " + value);

        return null;
    }
}
