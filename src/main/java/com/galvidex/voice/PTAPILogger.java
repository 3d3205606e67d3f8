package com.galvidex.voice;

import java.util.logging.Level;

/**
 * Logging sink for the voice library. The app plugs its own in (LoggerBridge).
 */
public interface PTAPILogger {

    void log(Level level, String msg);

    void log(Level level, Throwable throwable);

    void log(Level level, String msg, Throwable throwable);
}
