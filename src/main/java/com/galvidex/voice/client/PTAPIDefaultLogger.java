/*
 * Writes PTAPILogger messages to the Android log under the fixed tag "PTAPI", mapping
 * java.util.logging levels to logcat priorities. SEVERE becomes error, WARNING warn, INFO and
 * CONFIG info, FINE and FINER debug, and FINEST verbose. The three public methods all feed two
 * private mappers, one with a throwable and one without.
 */
package com.galvidex.voice.client;

import android.util.Log;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

import app.ads.Contracts;

public class PTAPIDefaultLogger implements PTAPILogger
{
	private static final String TAG = "PTAPI";

	@Override
	public void log(Level level, String msg)
	{
		logDefault(level, msg);
	}

	@Override
	public void log(Level level, Throwable throwable)
	{
		// A throwable-only call logs an empty message so the stack trace still appears.
		logDefault(level, "", throwable);
	}

	@Override
	public void log(Level level, String msg, Throwable throwable)
	{
		logDefault(level, msg, throwable);
	}

	private void logDefault(Level level, String msg)
	{
		if(level == Level.SEVERE)
		{
			Log.e(TAG, msg);
		}
		else if(level == Level.WARNING)
		{
			Log.w(TAG, msg);
		}
		else if(level == Level.INFO || level == Level.CONFIG)
		{
			Log.i(TAG, msg);
		}
		else if(level == Level.FINE || level == Level.FINER)
		{
			Log.d(TAG, msg);
		}
		else
		{
			// Any level not matched above, including ALL, OFF or a custom level, reaches this
			// branch, which asserts that it is FINEST before logging verbose.
			Contracts.assertion(level == Level.FINEST);
			Log.v(TAG, msg);
		}
	}

	private void logDefault(Level level, String msg, Throwable throwable)
	{
		if(level == Level.SEVERE)
		{
			Log.e(TAG, msg, throwable);
		}
		else if(level == Level.WARNING)
		{
			Log.w(TAG, msg, throwable);
		}
		else if(level == Level.INFO || level == Level.CONFIG)
		{
			Log.i(TAG, msg, throwable);
		}
		else if(level == Level.FINE || level == Level.FINER)
		{
			Log.d(TAG, msg, throwable);
		}
		else
		{
			Contracts.assertion(level == Level.FINEST);
			Log.v(TAG, msg, throwable);
		}
	}
}
