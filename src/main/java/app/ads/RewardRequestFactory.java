/*
 * Picks the reward request subclass by the config's network type: AdColony or TapJoy. Any other
 * network is reported through Assertions.check and gets null, so callers must handle a null task.
 * A null network type makes the enum switch throw a NullPointerException.
 */
package app.ads;

import java.util.concurrent.Semaphore;

public class RewardRequestFactory {

  public static <T> AdLoadTask createRewardRequest(AdConfig adConfig, AdPreferences preferences, AdRequest2 rewardConfig, Semaphore semaphore) {
    AdNetworkType networkType = rewardConfig.getNetworkType();
    switch (networkType) {
      case AdColony:
        return new AdColonyRewardRequest(adConfig, preferences, rewardConfig, semaphore);
      case TapJoy:
        return new TapjoyRewardRequest(adConfig, preferences, rewardConfig, semaphore);
      default:
        Assertions.check(BuildFlags.ENABLED, "Unhandled video reward network = " + networkType);
        return null;
    }
  }
}
