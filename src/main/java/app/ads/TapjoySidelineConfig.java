/*
 * Fixed Tapjoy app id, key and placement names, returned as constant strings, that
 * TapjoyConfigFactory gives for SIDELINE.
 */
package app.ads;

public class TapjoySidelineConfig implements AltProfileKeys {

    @Override
    public String getAppId() {
        return "YOUR_TAPJOY_SIDELINE_APP_ID";
    }

    @Override
    public String getPrimaryKey() {
        return "YOUR_TAPJOY_SIDELINE_SECRET_KEY";
    }

    @Override
    public String getFullscreenAdsPlacement() {
        // Placement names here are spaced and capitalised, unlike the snake_case names in the
        // other Tapjoy configs.
        return "Fullscreen Ads";
    }

    @Override
    public String getFullscreenAdsTestPlacement() {
        return "Fullscreen Ads Test";
    }

    @Override
    public String getVideoRewardPlacement() {
        return "Video Rewards";
    }

    @Override
    public String getVideoRewardTestPlacement() {
        return "Video Rewards Test";
    }
}
