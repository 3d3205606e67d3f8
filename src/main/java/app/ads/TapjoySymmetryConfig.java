/*
 * Fixed Tapjoy app id, key and placement names, returned as constant strings, that
 * TapjoyConfigFactory gives for SYMMETRY.
 */
package app.ads;

public class TapjoySymmetryConfig implements AltProfileKeys {

    @Override
    public String getAppId() {
        return "YOUR_TAPJOY_SYMMETRY_APP_ID";
    }

    @Override
    public String getPrimaryKey() {
        return "YOUR_TAPJOY_SYMMETRY_SECRET_KEY";
    }

    @Override
    public String getFullscreenAdsPlacement() {
        return "fullscreen_ads";
    }

    @Override
    public String getFullscreenAdsTestPlacement() {
        // Each test placement is the live placement name with a _test suffix.
        return "fullscreen_ads_test";
    }

    @Override
    public String getVideoRewardPlacement() {
        return "video_reward";
    }

    @Override
    public String getVideoRewardTestPlacement() {
        return "video_reward_test";
    }
}
