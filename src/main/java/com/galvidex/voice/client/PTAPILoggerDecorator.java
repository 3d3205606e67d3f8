/*
 * Wraps another PTAPILogger and puts a fixed tag before every message, so tag "A : " turns "x"
 * into "A : x".
 */
package com.galvidex.voice.client;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

public class PTAPILoggerDecorator implements PTAPILogger
{
    private String mTag = "PTAPI : ";
    private final PTAPILogger mLogger;

    public PTAPILoggerDecorator(PTAPILogger logger, String tag)
    {
        mLogger = logger;
        // The constructor's tag replaces the field's initial value.
        mTag = tag;
    }

    @Override
    public void log(Level level, String msg)
    {
        mLogger.log(level, mTag + msg);
    }

    @Override
    public void log(Level level, Throwable throwable)
    {
        // Throwable-only calls have no message, so they pass through without the tag.
        mLogger.log(level, throwable);
    }

    @Override
    public void log(Level level, String msg, Throwable throwable)
    {
        mLogger.log(level, mTag + msg, throwable);
    }
}
