/*
 * Base load step for a video reward network. The first load runs the subclass's checkReward, which
 * sets rewarded when content is available and releases the shared semaphore. That load returns a
 * RewardResultRequest carrying this request. A later load, once rewarded is true, shows the ad
 * and, on success, logs an impression and a history entry. It then returns a result with no
 * request, and with restart set when showing failed. isComplete reports the rewarded flag.
 */
package app.ads;

import android.location.Location;
import android.util.Pair;

import java.util.concurrent.Semaphore;

public abstract class RewardRequest extends AdLoadTask {

  protected AdConfig adContext;
  protected AdPreferences preferences;
  protected AdRequest2 rewardConfig;

  protected abstract boolean showReward();
  protected abstract void checkReward();

  protected boolean rewarded;
  protected Semaphore semaphore;

  public RewardRequest(AdConfig adConfig, AdPreferences preferences, AdRequest2 rewardConfig, Semaphore semaphore) {
    this.adContext = adConfig;
    this.preferences = preferences;
    this.rewardConfig = rewardConfig;
    this.semaphore = semaphore;
  }

  @Override
  public AdLoader2 load() {
    // Check for ads.
    if (!rewarded) {
      // A subclass may set rewarded later from a callback, so the result returned here does not
      // yet reflect whether content is available.
      checkReward();
      return new RewardResultRequest(adContext, preferences, this, false);
    } else {
      // Show immediately if reward ad was loaded/cached.
      rewarded = showReward();
      if (rewarded) {
        logReward();
        AdHistoryManager.getInstance().add(new CachedAd(rewardConfig.getTargeting().getAdType().getValue(), rewardConfig.getNetworkType().getType(), System.currentTimeMillis()));
      }
      // Passing null marks the reward state as inactive; restart is true only when showing failed.
      return new RewardResultRequest(adContext, preferences, null, !rewarded);
    }
  }

  @Override
  public boolean isComplete() {
    return rewarded;
  }

  private void logReward() {
    Pair<Location, LocationTracker.DataSource> locationInfo = AdManager.getInstance().getBestBestLocationPair();
    ImpressionRequest request = new ImpressionRequest(rewardConfig.getNetworkType().getType(), rewardConfig.getTargeting().getAdType(),
        rewardConfig.getClickUrl(), rewardConfig.getItems());
    request.setUnfilled(preferences.getUnfillAdList(rewardConfig.getTargeting().getWaterfall()));
    request.setWfFailed(false);
    request.setWfFailedNum(rewardConfig.getTargeting().getFailedNetworkCount());
    request.setWfLatency(rewardConfig.getTargeting().getFetchStartTime());
    // The impression is reported as not failed, with a display time of 0.
    request.setWfDisplayTime(0L);
    request.setLocation(locationInfo.first, locationInfo.second);
    request.start();
  }

  public abstract boolean isRewardReady();
}
