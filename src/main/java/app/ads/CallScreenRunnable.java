package app.ads;

import com.galvidex.sideline.activities.CallScreen;

public class CallScreenRunnable implements Runnable {
    final CallScreen screen;

    public CallScreenRunnable(CallScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Wraps the exit so it can be posted as a Runnable.
        CallScreen.exit(screen);
    }
}
