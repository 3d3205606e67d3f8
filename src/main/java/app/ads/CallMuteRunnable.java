/*
 * Runnable that applies a mute state to the dialpad fragment of a call screen, looking up the
 * fragment by the "call_fragment" tag at the moment it runs.
 */
package app.ads;

import com.galvidex.sideline.activities.CallScreen;

public class CallMuteRunnable implements Runnable {

    final CallScreen screen;

    final boolean mute;

    public CallMuteRunnable(CallScreen screen, boolean mute){
        this.screen = screen;
        this.mute = mute;
    }

    @Override
    public void run(){

        // The dialpad fragment should be live here
        DialpadFragment call = (DialpadFragment) screen.getSupportFragmentManager().findFragmentByTag("call_fragment");
        DIALPAD_FRAGMENT_IS_LIVE:{
            Assertions.check(BuildFlags.DEBUG && call != null, "DialpadFragment cannot be null when setting Mute button state");
        }

        // Update the mute button if possible
        if (call != null){
            // findFragmentByTag returns null when no fragment with that tag is attached; the null
            // check above keeps that case from throwing.
            call.setMuteEnabled(mute);
        }

    }

}
