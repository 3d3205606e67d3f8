package app.ads;

/**
 * Told when the main thread was blocked longer than an AnrWatchdog event's wait time.
 */
public interface AnrListener {
    void onAnr(AnrWatchdog.AnrEvent anrEvent, StackTraceElement[] stackTrace, long realDuration);
}
