/*
 * Wraps the limit-checked waterfall state. When the parent load returns null, it dispatches
 * message 2086 with a null object: the same code RewardResultRequest sends with its request, here
 * carrying no request.
 */
package app.ads;

import android.os.Message;

public class RewardRequestWrapper extends LimitCheckedState {

  public RewardRequestWrapper(AdConfig adContext, AdPreferences preferences, WaterfallState currentState) {
    super(adContext, preferences, currentState);
  }

  @Override
  public AdLoader2 load() {
    AdLoader2 result = super.load();
    if (result == null) {
      Message handlerMsg = new Message();
      handlerMsg.obj = result;
      handlerMsg.what = 2086;
      RequestService.getInstance().dispatch(handlerMsg);
    }
    return result;
  }
}
