/*
 * Switches the call screen to its INCOMING state once the voice manager has a softphone, polling
 * until then.
 */
package app.ads;

import android.os.Handler;

import com.galvidex.sideline.activities.CallScreen;
import com.galvidex.sideline.voice.managers.VoiceManager;

public class CallScreenIncomingRunnable implements Runnable {
    final CallScreen screen;
    final Handler handler;

    public CallScreenIncomingRunnable(CallScreen screen, Handler handler) {
        this.screen = screen;
        this.handler = handler;
    }

    @Override
    public void run() {
        // While no softphone exists, this same runnable re-posts itself on the handler every 300
        // ms, with no attempt limit.
        if (VoiceManager.getInstance().getSoftphoneAsync() == null) {
            handler.postDelayed(this, 300L);
        } else {
            CallScreen.applyScreenState(screen, CallScreen.ScreenState.INCOMING);
        }
    }
}
