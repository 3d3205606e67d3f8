/*
 * Extends the file ANR logger by also reporting each ANR to the crash reporter as a non-fatal
 * exception. The inherited logging runs first. The exception carries the same description text,
 * and the stalled thread's frames replace its own construction-site trace.
 */
package app.ads;

import java.util.logging.Level;

public class CrashlyticsAnrReporter extends FileAnrLogger {
    private static final String logTag = CrashlyticsAnrReporter.class.getSimpleName() + ": ";

    @Override
    public void onAnr(AnrWatchdog.AnrEvent anrEvent, StackTraceElement[] stackTrace, long realDuration) {
        super.onAnr(anrEvent, stackTrace, realDuration);
        Exception exception = new AnrException(describeAnr(anrEvent, realDuration));
        exception.setStackTrace(stackTrace);
        CrashReporter.logException(exception);
        FileLogger.getInstance().log(Level.INFO, logTag + "logged to crashlytics");
    }

    class AnrException extends Exception {
        public AnrException(String detailMessage) {
            super(detailMessage);
        }
    }
}
