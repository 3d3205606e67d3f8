/*
 * Android started service that builds a PTAPIServiceStack in onCreate, configures it from each
 * start intent's extras, and destroys it in onDestroy. If creation fails, the service stops itself
 * and later start commands do nothing. Binding is not offered, since onBind returns null.
 */
package com.galvidex.voice.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.system.SIPAccountInfo;

import java.util.logging.Level;

public class PTAPIService extends Service
{
	private PTAPIServiceStack mServiceStack;
	private final String TAG = PTAPIService.class.getSimpleName() + " : ";
	private PTAPILogger mLogger;

	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
			mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), TAG);
			mLogger.log(Level.FINEST, "onCreate");
			mServiceStack = new PTAPIServiceStack(this);
		}
		catch(Exception ex)
		{
			logException("onCreate() failed. Stopping service...", ex);
			stopSelf();
		}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// A null stack means onCreate failed, so the start request is ignored.
			if(mServiceStack == null)
				return START_NOT_STICKY;
			mLogger.log(Level.FINEST, "onStartCommand");

			// The start intent must carry these four extras. A missing bundle or unreadable
			// account JSON is logged, and the request is dropped.
			SIPAccountInfo sipAccountInfo = SIPAccountInfo.fromJSON(intent.getExtras().getString("sip_account_info"));
			String userAgent = intent.getExtras().getString("user_agent");
			String nameServer = intent.getExtras().getString("name_server");
			String queryServer = intent.getExtras().getString("query_settings_server");
			mServiceStack.create(sipAccountInfo, userAgent, nameServer, queryServer);
		}
		catch(Exception ex)
		{
			logException("onStartCommand", ex);
		}

		// START_NOT_STICKY means that if the process is killed, Android does not recreate the
		// service until it is started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			if(mServiceStack != null)
			{
				mLogger.log(Level.FINEST, "onDestroy");
				mServiceStack.destroy();
			}
			super.onDestroy();
		}
		catch(Exception ex)
		{
			logException("onDestroy()", ex);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		mLogger.log(Level.FINEST, "onBind");
		return null;
	}
	
	private void logException(String msg, Throwable ex)
	{
		if(mLogger != null)
		{
			mLogger.log(Level.SEVERE, msg, ex);
		}
		else
		{
			// Falls back to logcat when the failure happened before mLogger was created.
			Log.e(TAG, msg, ex);
		}
	}
}
