/*
 * Filters each log line against one process-wide level threshold, builds a text tag from the area
 * argument and passes the tagged line to FileLogger. Every public log method goes through write.
 * The several INFO-level methods differ only in name, and logMessage also turns its message into
 * text first.
 */
package app.ads;

import android.content.Context;

import com.galvidex.adlib.ui.AdView;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * The ad library's logger. Each line is tagged with its area(s) and goes to the app's FileLogger
 * when its level is at or above the level set by init or setLevel. An area argument may be a
 * LogArea, a LogArea[], an AdView.AdType or a WaterfallType.
 */
public class AppLogger {

    public enum LogArea {
        BASIC, BANNER, LREC, FULLSCREEN, INA, SDK, VIDEOREWARD, PRECACHEVAST
    }

    /**
     * Created on the first getInstance call; init only sets the level on it.
     */
    private static AppLogger instance;

    /**
     * INFO by default, so verbose and debug lines are dropped until a finer level is set.
     */
    private Level level = Level.INFO;

    public static synchronized void init(Context context, Level level) {
        getInstance().setLevel(level);
    }

    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public static LogArea toLogArea(AdView.AdType adType) {
        // A null type falls back to BASIC, as does any type without its own case.
        if (adType == null) {
            return LogArea.BASIC;
        }
        switch (adType) {
            case BANNER:
                return LogArea.BANNER;
            case RECT:
                return LogArea.LREC;
            case FULL_SCREEN:
                return LogArea.FULLSCREEN;
            case NATIVE_AD:
                return LogArea.INA;
            case VIDEO_REWARD:
                return LogArea.VIDEOREWARD;
            default:
                return LogArea.BASIC;
        }
    }

    public void setLevel(Level level) {
        // A null level keeps the current one, so write never calls intValue on null.
        if (level != null) {
            this.level = level;
        }
    }

    public boolean isLogEnabled(LogArea area) {
        // The area is not consulted: this is true for any area when the threshold is FINE or
        // finer, such as FINEST, and false at INFO.
        return level.intValue() <= Level.FINE.intValue();
    }

    public void flush() {
        for (Handler handler : FileLogger.getInstance().getHandlers()) {
            handler.flush();
        }
    }

    public void logVerbose(Object area, String message) {
        write(Level.FINEST, area, message);
    }

    public void logDebug(Object area, String message) {
        write(Level.FINE, area, message);
    }

    public void logInfo(Object area, String message) {
        write(Level.INFO, area, message);
    }

    public void log(Object area, String message) {
        write(Level.INFO, area, message);
    }

    public void logBasic(Object area, String message) {
        write(Level.INFO, area, message);
    }

    public void logMessage(Object area, Object message) {
        write(Level.INFO, area, String.valueOf(message));
    }

    public void logEvent(Object area, String message) {
        write(Level.INFO, area, message);
    }

    public void logWarn(Object area, String message) {
        write(Level.WARNING, area, message);
    }

    public void logError(Object area, String message) {
        write(Level.SEVERE, area, message);
    }

    private void write(Level lineLevel, Object area, String message) {
        // Drops lines below the threshold. At INFO (800), a FINE (500) line returns here while a
        // WARNING (900) line passes; OFF silences every line.
        if (lineLevel.intValue() < level.intValue() || level == Level.OFF) {
            return;
        }
        String tag;
        // A LogArea[] becomes its array text, for example [BANNER, SDK]. An AdView.AdType or
        // WaterfallType is mapped through toLogArea. Anything else, including a single LogArea,
        // goes through String.valueOf, so a null area gives the tag "null".
        if (area instanceof Object[]) {
            tag = Arrays.toString((Object[]) area);
        } else if (area instanceof AdView.AdType) {
            tag = toLogArea((AdView.AdType) area).toString();
        } else if (area instanceof WaterfallType) {
            tag = toLogArea(((WaterfallType) area).getAdType()).toString();
        } else {
            tag = String.valueOf(area);
        }
        // Lines take the form "TAG: message", for example "BANNER: loaded".
        FileLogger.getInstance().log(lineLevel, tag + ": " + message);
    }
}
