/*
 * Reward request for AdColony. checkReward marks the request as rewarded when a view exists for
 * the current track id, then releases the shared semaphore. showReward posts an
 * AdColonyDialogOpener to the main looper. The track id is read again on each call, so a change to
 * test mode changes which key is used.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

public class AdColonyRewardRequest extends RewardRequest {

  public AdColonyRewardRequest(AdConfig adConfig, AdPreferences preferences, AdRequest2 rewardConfig, Semaphore semaphore) {
    super(adConfig, preferences, rewardConfig, semaphore);
  }

  /**
   * Test mode picks the second configured key; otherwise the first is used.
   */
  final String getAdColonyTrackId() {
    return AdPreferences.getInstance().isAdTestMode() ?
        AdManager.getInstance().getAdColonyConfig().getSecondKey() : AdManager.getInstance().getAdColonyConfig().getFirstKey();
  }

  @Override
  protected void checkReward() {
    AppLogger.getInstance().logDebug(AppLogger.LogArea.VIDEOREWARD, "Checking AdColony reward with track id: " + getAdColonyTrackId());
    if (isRewardReady()) {
      rewarded = true;
    }
    // The semaphore is released in every case, so a waiting caller goes on whether or not a view
    // was found.
    semaphore.release();
  }

  @Override
  public boolean showReward() {
    if (isRewardReady()) {
      AppLogger.getInstance().logDebug(AppLogger.LogArea.VIDEOREWARD, "Opening AdColony reward with track id: " + getAdColonyTrackId());
      // Posting to the main looper keeps dialog creation on the UI thread, whatever thread calls
      // showReward.
      new Handler(Looper.getMainLooper()).post(new AdColonyDialogOpener(this));
      return true;
    }
    return false;
  }

  @Override
  public boolean isRewardReady() {
    return AdManager.getInstance().isAdColonySupported() && AdManager.getInstance().hasAdColonyView(getAdColonyTrackId());
  }
}
