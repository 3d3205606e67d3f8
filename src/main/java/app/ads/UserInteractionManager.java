/*
 * Tracks foreground time through three states guarded by one lock. enterForeground and
 * onUserActivity move to FOREGROUND and trigger a 3000 ms throttled idle timer; if it fires with
 * no newer activity, IdleTimeoutCallback calls onIdle. setState acts only on a real change:
 * entering FOREGROUND stamps a start time, leaving it adds the elapsed time, and entering
 * BACKGROUND sends the total as whole seconds through ExitLogRequest and resets it.
 */
package app.ads;

import com.galvidex.sideline.app.TFApplication;

import java.util.logging.Level;

/**
 * A simple helper to store and report the amount of time the user spent with the app in the foreground.
 * Time spent when user is idling is not included. If no user activity restarts the idle timer for some time,
 * the user is considered idle. The accumulated foreground time is reported when the app goes to the background.
 *
 */
public final class UserInteractionManager {

    public enum UserState {
        FOREGROUND, BACKGROUND, IDLE
    }

    private static UserInteractionManager sInstance;

    private long foregroundMillis;
    private long foregroundStartTime;

    private Object lock = new Object();

    private UserState state = UserState.BACKGROUND;

    /**
     * Built when the singleton is first created, on the application's main handler; each trigger
     * pushes the idle deadline to 3000 ms after the latest trigger, as ThrottledRunnable
     * reschedules itself until that much time has passed.
     */
    private ThrottledRunnable idleTimer = new ThrottledRunnable(TFApplication.getInstance().getMainHandler(),
            new IdleTimeoutCallback(this),
            3000L);

    public synchronized static UserInteractionManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserInteractionManager();
        }
        return sInstance;
    }

    private UserInteractionManager() {
    }

    public void enterForeground() {
        synchronized (lock) {
            Preconditions.check(BuildFlags.DEBUG && state == UserState.BACKGROUND, "invalid state: " + state);
            setState(UserState.FOREGROUND);
        }
    }

    public void enterBackground() {
        synchronized (lock) {
            Preconditions.check(BuildFlags.DEBUG && state == UserState.FOREGROUND || state == UserState.IDLE, "invalid state: " + state);
            setState(UserState.BACKGROUND);
        }
    }

    public void onUserActivity() {
        synchronized (lock) {
            Preconditions.check(BuildFlags.DEBUG && state == UserState.FOREGROUND || state == UserState.IDLE, "invalid state: " + state);
            setState(UserState.FOREGROUND);
            // Still reached when already FOREGROUND, where setState changes nothing, so every user
            // activity pushes the idle deadline back.
            idleTimer.trigger();
        }
    }

    final void onIdle() {
        synchronized (lock) {
            Preconditions.check(BuildFlags.DEBUG && state == UserState.FOREGROUND, "invalid state: " + state);
            setState(UserState.IDLE);
        }
    }

    private void setState(UserState newState) {
        // A call with the current state does nothing, so the foreground start time is not reset by
        // repeated calls.
        if (state != newState) {
            FileLogger.getInstance().log(Level.INFO, "UserInteractionManager: Changing state from: " + state + ", to " + newState);
            switch (newState) {
                case FOREGROUND:
                    idleTimer.trigger();
                    foregroundStartTime = System.currentTimeMillis();
                    break;
                case IDLE:
                    accumulateForegroundTime();
                    break;
                case BACKGROUND:
                    // Coming from IDLE the time was already added on going idle, so it is not
                    // counted twice.
                    if (state == UserState.FOREGROUND) {
                        accumulateForegroundTime();
                    }
                    logForegroundTime();
                    break;
                default:
                    break;
            }
            // Assigned last because the cases above read the previous state.
            state = newState;
        }
    }

    private void logForegroundTime() {
        // Truncates to whole seconds, e.g. 2999 ms gives 2 and 999 ms gives 0, which is not sent;
        // the total resets either way.
        int foregroundSeconds = (int) (foregroundMillis / 1000.0f);
        if (foregroundSeconds > 0) {
            FileLogger.getInstance().log(Level.INFO, "UserInteractionManager: Logging total time in foreground: " + foregroundSeconds);
            new ExitLogRequest(foregroundSeconds).start();
        }else{
            FileLogger.getInstance().log(Level.INFO, "UserInteractionManager: Skipping logging exit because time is equal to 0");
        }
        foregroundMillis = 0;
    }

    private void accumulateForegroundTime() {
        // Cancelling here keeps a pending idle callback from firing after FOREGROUND has already
        // been left.
        idleTimer.cancel();
        final long now = System.currentTimeMillis();
        final long elapsed = now - foregroundStartTime;
        foregroundMillis += elapsed;
    }

}
