/*
 * Loads a full-screen Tapjoy event and relays its outcome to an AdEventListener. sendRequest fails
 * at once when Tapjoy is not connected. Otherwise it sends an auto-presenting event for the test
 * or live placement. Callbacks post ContentShownTask or ContentFailedTask to the constructor's
 * handler, and setListener has to come before sendRequest.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;

public class TapjoyEventHandler implements TJEventCallback, AdHolder {

    private AdNetwork config;
    private Handler handler;

    AdEventListener listener;

    public TapjoyEventHandler(Context context, AdNetwork config) {
        this.config = config;
        // new Handler() binds to the calling thread's looper, so the constructor must run on a
        // thread that has one. Listener calls then happen on that thread.
        handler = new Handler();
    }
    
    public void sendRequest() {
        if (!AdManager.getInstance().isTapjoyConnected()) {
            listener.onAdLoadFailed(this, "load failed");
            return;
        }
        
        TJEvent event = new TJEvent(AdManager.getInstance().getAppConfig().getContext(), getEventPlacement(), this);
        event.enableAutoPresent(true);
        event.send();
    }

    @Override
    public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
        

    }

    @Override
    public void contentDidDisappear(TJEvent arg0) {
        
    }

    @Override
    public void contentDidShow(TJEvent arg0) {

        handler.post(new ContentShownTask(this));
    }

    @Override
    public void contentIsReady(TJEvent arg0, int arg1) {

    }

    @Override
    public void sendEventCompleted(TJEvent arg0, boolean arg1) {
        // A completed send with false is treated as a failure. A true result waits for
        // contentDidShow instead.
        if (!arg1) {
            handler.post(new ContentFailedTask(this));
        }
    }

    @Override
    public void sendEventFail(TJEvent arg0, TJError arg1) {
        handler.post(new ContentFailedTask(this));
    }

    @Override
    public AdNetwork getAd() {
        return config;
    }
    
    private String getEventPlacement() {
        AltProfileKeys profileKeys = AdManager.getInstance().getTapjoyConfig();
        return AdPreferences.getInstance().isAdTestMode() ? profileKeys.getFullscreenAdsTestPlacement() : profileKeys.getFullscreenAdsPlacement();
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
}
