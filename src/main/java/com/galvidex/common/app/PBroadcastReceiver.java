/*
 * Turns system broadcasts into messages for the RequestService2 singleton. A connectivity change
 * posts code 1049 carrying AppUtils.isAnyNetworkConnected(), and a background-data setting change
 * posts code 1050 carrying AppUtils.isBackgroundDataEnabled(). Boot completion, like every other
 * action, is only logged.
 */
package com.galvidex.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import app.ads.AppUtils;
import app.ads.FileLogger;
import app.ads.RequestService2;

public class PBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		FileLogger.getInstance().info("Intent Action: " + intent.getAction());
		FileLogger.getInstance().info("Extras: " + intent.getExtras());
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// No action on boot
		}
		else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Message.obtain() takes a Message from the shared pool instead of allocating a new
			// one.
			Message m = Message.obtain();
			m.what = 1049;
			m.obj = AppUtils.isAnyNetworkConnected();
			RequestService2.getInstance().sendMessage(m);
		}
		else if (intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
			Message m = Message.obtain();
			m.what = 1050;
			m.obj = AppUtils.isBackgroundDataEnabled();
			RequestService2.getInstance().sendMessage(m);
		}
	}
}
