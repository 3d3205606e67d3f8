/*
 * Receives scheduled alarms and runs the work tied to each alarm action. The alarm for the
 * received action is cancelled first. Each action is then checked on its own: a push test request
 * needs a session and a stored registration ID, push tracking sends message 2149, and the polling
 * action logs the start mode.
 */
package com.galvidex.sideline.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.ads.AlarmScheduler;
import app.ads.AnalyticsEvents;
import app.ads.AccountManagerHolder;
import app.ads.PushTestRequest;
import app.ads.RequestService2;
import app.ads.TextFreeService;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Cancelling by action before doing the work means a repeating alarm fires only once,
        // unless something schedules it again.
        AlarmScheduler.cancel(context, action);

        if (TextFreeService.getInstance().hasSession() && "com.galvidex.textfree.GET_PUSH_NOTIFICATION".equals(action)
                && !TextUtils.isEmpty(AccountManagerHolder.getInstance4().getGcmRegistrationId()))
            new PushTestRequest().start();
        if("com.galvidex.textfree.TRACK_PUSH_NOTIFICATION".equals(action))
            RequestService2.getInstance().sendWhat(2149);
        if("com.galvidex.textfree.TRACK_POLLING_MECHANISM".equals(action))
            AnalyticsEvents.logStartMode();
    }
}
