/*
 * Supplies constant Tapjoy values for the PPA app type: an app id, a key and placement names.
 */
package app.ads;

/**
 * Returned by TapjoyConfigFactory for AppType.PPA.
 */
public class FullscreenProfileKeys implements AltProfileKeys {

    @Override
    public String getAppId() {
        return "YOUR_TAPJOY_PPA_APP_ID";
    }

    @Override
    public String getPrimaryKey() {
        return "YOUR_TAPJOY_PPA_SECRET_KEY";
    }

    @Override
    public String getFullscreenAdsPlacement() {
        return "fullscreen_ads";
    }

    @Override
    public String getFullscreenAdsTestPlacement() {
        // Each test placement is the live name with _test appended, for example fullscreen_ads
        // becomes fullscreen_ads_test.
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
