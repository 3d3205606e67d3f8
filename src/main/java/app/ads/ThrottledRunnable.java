package app.ads;

import android.os.Handler;

/**
 * A simple runnable that executes the specified one not more than once a specified interval.
 * Can be used to reduce the frequency of repetitive action.
 *
 */
public class ThrottledRunnable implements Runnable {

    private final Handler handler;
    private final Runnable action;
    private final long delay;

    private boolean scheduled;
    private long lastTriggerTime;

    public ThrottledRunnable(Handler handler, Runnable action, long delay) {
        Preconditions.check(BuildFlags.DEBUG && delay > 0, "invalid delay: " + delay);

        this.handler = handler;
        this.action = action;
        this.delay = delay;
    }

    /**
     * Schedules the action for execution if not already scheduled.
     * Otherwise advances the action's execution delay.
     */
    public void trigger() {
        // Re-triggering while scheduled only moves this time, and run reposts for the remainder.
        lastTriggerTime = System.currentTimeMillis();
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(this, delay);
        }
    }

    @Override
    public void run() {
        // With delay 3000 and triggers at 0 and 2000 ms, the first run sees 1000 ms elapsed and
        // reposts for 2000, so the action runs at 5000.
        if (scheduled) {
            final long now = System.currentTimeMillis();
            final long timeElapsed = now - lastTriggerTime;
            if (timeElapsed < delay) {
                handler.postDelayed(this, delay - timeElapsed);
                return;
            } else {
                scheduled = false;
            }
        }

        // Also reached when run is called while nothing is scheduled, which runs the action at
        // once.
        action.run();
    }

    public void cancel() {
        handler.removeCallbacks(this);
        scheduled = false;
    }
}
