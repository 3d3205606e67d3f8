package app.ads;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;

import java.util.concurrent.Semaphore;

public class TapjoyRewardRequest extends RewardRequest implements TJEventCallback {

  TJEvent tjEvent;

  public TapjoyRewardRequest(AdConfig adConfig, AdPreferences preferences, AdRequest2 rewardConfig, Semaphore semaphore) {
    super(adConfig, preferences, rewardConfig, semaphore);
  }

  private String getTapjoyPlacement() {
    AltProfileKeys keys = AdManager.getInstance().getTapjoyConfig();
    return AdPreferences.getInstance().isAdTestMode() ? keys.getVideoRewardTestPlacement() : keys.getVideoRewardPlacement();
  }

  /**
   * When not connected, the semaphore is released at once and rewarded stays false. Otherwise one
   * of the callbacks releases it.
   */
  @Override
  protected void checkReward() {
    if (AdManager.getInstance().isTapjoyConnected()) {
      tjEvent = new TJEvent(AdManager.getInstance().getAppConfig().getContext(), getTapjoyPlacement(), this);
  
      // Prevents showing content when request is sent.
      tjEvent.enableAutoPresent(false);
  
      // Allows us to know if an empty content response was returned.
      tjEvent.enablePreload(true);

      tjEvent.send();
    } else {
      semaphore.release();
    }
  }

  @Override
  public boolean showReward() {
    // isRewardReady stays false until checkReward has created the event and its content has
    // loaded.
    if (isRewardReady()) {
      tjEvent.showContent();
      return true;
    }
    return false;
  }

  @Override
  public boolean isRewardReady() {
    return tjEvent != null && tjEvent.isContentReady();
  }

  // Called when the content is ready.
  @Override
  public void contentIsReady(TJEvent event, int error) {
    // Reads readiness from the stored event rather than the argument, and the error code is not
    // examined.
    if (tjEvent.isContentReady()) {
      rewarded = true;
    }

    // Assume an error if content is not ready.
    semaphore.release();
  }

  // Called when the content has started.
  @Override
  public void contentDidShow(TJEvent tjEvent) {}

  // Called when the content has disappeared.
  @Override
  public void contentDidDisappear(TJEvent tjEvent) {}

  // Called when sending the event has completed.
  @Override
  public void sendEventCompleted(TJEvent tjEvent, boolean success) {
    // A successful send does not release the semaphore. The release waits for contentIsReady, so
    // the waiter sees the final rewarded value.
    if (!success) semaphore.release();
  }

  @Override
  public void sendEventFail(TJEvent event, TJError error) {
    // Releases with rewarded left false.
    semaphore.release();
  }

  // Used to do something in response to the dynamic event requests.
  @Override
  public void didRequestAction(TJEvent tjEvent, TJEventRequest tjRequest) {}
}
