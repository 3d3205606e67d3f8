/*
 * Default ANR listener: it formats an ANR event and its stack trace as one text block and writes
 * it at INFO level to the file logger. logMessage and describeAnr are the points subclasses
 * override to add outputs or reuse the description.
 */
package app.ads;

import com.galvidex.common.app.PingerApplication;

import java.util.logging.Level;

public class BaseAnrLogger implements AnrListener {
    @Override
    public void onAnr(AnrWatchdog.AnrEvent anrEvent, StackTraceElement[] stackTrace, long realDuration) {

        // Each stack frame becomes one line. An empty trace leaves only the description followed
        // by a newline.
        String msg = "";
        for (StackTraceElement line : stackTrace) {
            msg += line.toString() + "\n";
        }

        logMessage(describeAnr(anrEvent, realDuration) + "\n" + msg);
    }

    protected void logMessage(String msg) {
        FileLogger.getInstance().log(Level.INFO, msg);
    }

    protected String describeAnr(AnrWatchdog.AnrEvent anrEvent, long realDuration) {
        return "v." + PingerApplication.getInstance().getVersionName() + " b." + PingerApplication.getInstance().getProductName() + "  " + "ANRException type = " + anrEvent.toString() + ", more than " + anrEvent.getWaitTime()
                + " ms,  Approx: " + realDuration + "ms";
    }
}
