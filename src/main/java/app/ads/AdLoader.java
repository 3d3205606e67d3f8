package app.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the waterfall of each WaterfallType on its own thread: each state's load() returns the next
 * state and null ends the run. A run stays marked as interrupted in AdPreferences until it ends, so
 * AdManager restarts it when the process died during it.
 */
public class AdLoader {
    private static final Map<WaterfallType, Thread> runs = new EnumMap<WaterfallType, Thread>(WaterfallType.class);

    /**
     * Starts the waterfall unless one of this type is already running.
     */
    public static void load(WaterfallType type) {
        synchronized (runs) {
            if (!isLoading(type)) {
                start(type, new WaterfallDispatcher(AdManager.getInstance().getAppConfig(), AdPreferences.getInstance(), type));
            }
        }
    }

    /**
     * Replaces any running waterfall of this type by a run that starts with the given state.
     */
    public static void loadWithListener(WaterfallType type, AdLoader2 state) {
        synchronized (runs) {
            cancel(type);
            start(type, state);
        }
    }

    public static boolean isLoading(WaterfallType type) {
        synchronized (runs) {
            Thread run = runs.get(type);
            return run != null && run.isAlive();
        }
    }

    public static boolean isPending(WaterfallType type) {
        return isLoading(type);
    }

    public static boolean isLoaded(WaterfallType type) {
        return isLoading(type);
    }

    public static void cancel(WaterfallType type) {
        synchronized (runs) {
            Thread run = runs.remove(type);
            if (run != null) {
                run.interrupt();
                AdPreferences.getInstance().setWaterfallInterrupted(type, false);
            }
        }
    }

    /**
     * Schedules the next run of the waterfall after the delay.
     */
    public static void runFallbackChain(Context context, WaterfallType type, long delayMillis) {
        new AdRefreshScheduler(context, type, delayMillis).load();
    }

    private static void start(final WaterfallType type, final AdLoader2 first) {
        Thread run = new Thread("waterfall-" + type) {
            @Override
            public void run() {
                AdLoader2 state = first;
                while (state != null && isCurrent(this)) {
                    state = state.load();
                }
                synchronized (runs) {
                    if (isCurrent(this)) {
                        runs.remove(type);
                        AdPreferences.getInstance().setWaterfallInterrupted(type, false);
                    }
                }
            }

            private boolean isCurrent(Thread thread) {
                synchronized (runs) {
                    return runs.get(type) == thread;
                }
            }
        };
        runs.put(type, run);
        AdPreferences.getInstance().setWaterfallInterrupted(type, true);
        run.start();
    }
}
