package app.ads;

/**
 * Tapjoy keys and placement names of one app.
 */
public interface AltProfileKeys {
    String getAppId();

    String getPrimaryKey();

    String getFullscreenAdsPlacement();

    String getFullscreenAdsTestPlacement();

    String getVideoRewardPlacement();

    String getVideoRewardTestPlacement();
}
