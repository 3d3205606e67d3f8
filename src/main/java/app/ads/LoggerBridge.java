/*
 * Routes the voice library's log calls into FileLogger, and also sends SEVERE messages and
 * throwables to CrashReporter.
 */
package app.ads;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

public class LoggerBridge implements PTAPILogger {

    @Override
    public void log(Level level, final String message) {
        FileLogger.getInstance().log(normalizeLevel(level), message);
        // The SEVERE check uses the original level, not the normalized one.
        if (level == Level.SEVERE) CrashReporter.reportMessage(message);
    }

    @Override
    public void log(Level level, final Throwable t) {
        FileLogger.getInstance().logException(normalizeLevel(level), t);
        if (level == Level.SEVERE && t != null) CrashReporter.reportException(t);
    }

    @Override
    public void log(Level level, final String message, final Throwable t) {
        // Writes the message and the throwable as two separate FileLogger entries.
        FileLogger.getInstance().log(normalizeLevel(level), message, t);
        FileLogger.getInstance().logException(normalizeLevel(level), t);
        if (level == Level.SEVERE) {
            CrashReporter.reportMessage(message);
            CrashReporter.reportException(t);
        }
    }

    /**
     * Maps FINEST to INFO, so the library's finest messages are written at INFO level. All other
     * levels pass unchanged.
     */
    private static Level normalizeLevel(Level level) {
        return level == Level.FINEST ? Level.INFO : level;
    }
}
