/*
 * Fixed Tapjoy app id, key and placement names, returned as constant strings, that
 * TapjoyConfigFactory gives for TFA.
 */
package app.ads;

public class TapjoyTfaConfig implements AltProfileKeys {

    @Override
    public String getAppId() {
        return "YOUR_TAPJOY_TFA_APP_ID";
    }

    @Override
    public String getPrimaryKey() {
        return "YOUR_TAPJOY_TFA_SECRET_KEY";
    }

    @Override
    public String getFullscreenAdsPlacement() {
        return "fullscreen_ads";
    }

    @Override
    public String getFullscreenAdsTestPlacement() {
        // The test placement adds _test to the live name fullscreen_ads.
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
