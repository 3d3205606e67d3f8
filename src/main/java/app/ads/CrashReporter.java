package app.ads;

import java.util.logging.Level;

/**
 * Crash-reporting facade. No crash-reporting service is linked into this build, so handled
 * exceptions and breadcrumb messages are recorded in the app's file log.
 */
public final class CrashReporter {
    /**
     * The thread that would send crash reports; it stays unset, as no service is linked.
     */
    Thread crashHandler;

    private CrashReporter() {
    }

    /**
     * Starting a crash-reporting service: with none linked into this build, it never succeeds.
     */
    boolean initialize(android.content.Context context, float threshold) {
        return false;
    }

    public static void report(Throwable t) {
        FileLogger.getInstance().logException(Level.SEVERE, t);
    }

    public static void reportException(Throwable t) {
        report(t);
    }

    public static void recordException(Throwable t) {
        report(t);
    }

    public static void logException(Throwable t) {
        report(t);
    }

    public static void reportMessage(String message) {
        FileLogger.getInstance().log(Level.SEVERE, message);
    }

    public static void log(String message) {
        FileLogger.getInstance().log(Level.INFO, message);
    }
}
