/*
 * Process-wide logger singleton that puts "PTAPI : " before messages and forwards them to a
 * client-supplied logger if one is set, otherwise to a PTAPIDefaultLogger. Other classes reach it
 * through get(), and the static nativeLog methods log at fixed levels without needing an instance.
 * The target logger is read under the instance lock on every call, so a custom logger applies to
 * all calls made after it is set.
 */
package com.galvidex.voice.client;

import android.annotation.SuppressLint;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

import app.ads.Contracts;

@SuppressLint("Assert")
public class PTAPIServiceLogger implements PTAPILogger
{
	private static final String TAG = "PTAPI : ";

	private static PTAPIServiceLogger mSingletonInstance = null;
	private final PTAPIDefaultLogger mDefaultLogger = new PTAPIDefaultLogger();
	private PTAPILogger mCustomLogger = null;

	// This class is a singleton.
	private PTAPIServiceLogger() {}

	// Gets the singleton instance of the PTAPIServiceLogger.
	public static PTAPIServiceLogger get()
	{
		if(mSingletonInstance == null)
		{
			// The second null check, made under the lock, stops two threads that both passed the
			// first check from creating two instances.
			synchronized(PTAPILogger.class)
			{
				if(mSingletonInstance == null)
				{
					mSingletonInstance = new PTAPIServiceLogger();
				}
			}
		}

		return mSingletonInstance;
	}

	// Sets the client's custom PTAPILogger implementation, used instead of the default logger.
	public synchronized void setCustomLogger(PTAPILogger logger)
	{
		// Rejecting this instance keeps each log call from forwarding to itself without end.
		Contracts.precondition(logger != null && logger != this);
		mCustomLogger = logger;
	}

	@Override
	public void log(Level level, String msg)
	{
		getLoggerToUse().log(level, TAG + msg);
	}

	@Override
	public void log(Level level, Throwable throwable)
	{
		getLoggerToUse().log(level, throwable);
	}

	@Override
	public void log(Level level, String msg, Throwable throwable)
	{
		getLoggerToUse().log(level, TAG + msg, throwable);
	}

	public static void nativeLogError(String msg)
	{
		get().log(Level.SEVERE, msg);
	}

	public static void nativeLogWarning(String msg)
	{
		get().log(Level.WARNING, msg);
	}

	public static void nativeLogInformational(String msg)
	{
		get().log(Level.INFO, msg);
	}

	/**
	 * Debug maps to FINEST, which the default logger writes as verbose.
	 */
	public static void nativeLogDebug(String msg)
	{
		get().log(Level.FINEST, msg);
	}

	private synchronized PTAPILogger getLoggerToUse()
	{
		return mCustomLogger != null ? mCustomLogger : mDefaultLogger;
	}

	public synchronized boolean isCustomLoggerSet()
	{
		return mCustomLogger != null;
	}
}
