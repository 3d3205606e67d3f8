/*
 * Final loader step after a reward check or show. It sends message 2086 to RequestService,
 * carrying the reward request, or null after a show attempt. It then returns a new video-reward
 * waterfall dispatcher when restart is set, or null to end the chain.
 */
package app.ads;

import android.os.Message;

import com.galvidex.adlib.ui.AdView;

public class RewardResultRequest extends AdLoader2 {

  private RewardRequest requestTask;
  private AdView.AdType adType;
  private boolean restart;
  private AdConfig context;
  private AdPreferences preferences;

  public RewardResultRequest(AdConfig context, AdPreferences preferences, RewardRequest requestTask, boolean restart) {
    this.requestTask = requestTask;
    this.adType = AdView.AdType.VIDEO_REWARD;
    this.context = context;
    this.preferences = preferences;
    this.restart = restart;
  }

  @Override
  public AdLoader2 load() {
    Message handlerMsg = new Message();
    handlerMsg.obj = requestTask;
    handlerMsg.what = 2086;
    RequestService.getInstance().dispatch(handlerMsg);
    // The state is logged as active only when a request object is carried.
    AppLogger.getInstance().logDebug(AppLogger.LogArea.VIDEOREWARD, adType + ": Setting video reward state - " + (requestTask != null ? "active" : "inactive"));

    if(restart) {
      AppLogger.getInstance().logDebug(AppLogger.LogArea.VIDEOREWARD, adType + ": Video reward no longer active. Restarting request ");
      // restart is true when showing the reward failed, so a new VIDEO_REWARD waterfall begins.
      return new WaterfallDispatcher(context, preferences, WaterfallType.VIDEO_REWARD);
    }
    return null;
  }
}
