/*
 * Receives cloud messaging broadcasts and dispatches them by intent action to registration,
 * incoming-message or retry handling; other actions are ignored. Registration results update the
 * stored registration ids and flags in the account settings, are logged, and are followed by
 * clearing the registrar's pending state. Pushed message extras are forwarded as a message to the
 * request service, and retries ask the registrar to register again.
 */
package com.galvidex.sideline.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.galvidex.common.net.ApiSecret;
import com.galvidex.common.net.S7;

import app.ads.AbstractServiceHandler;
import app.ads.AccountManagerHolder;
import app.ads.AnalyticsEvents;
import app.ads.FileLogger;
import app.ads.PushRegistrar;
import app.ads.RequestService2;
import app.ads.TextFreeService;

/**
 * Receiver that handles GCM registration, message and retry events.
 * <p/>
 * Received messages are passed on to the request service.
 */
@ApiSecret(key ="droid")
@S7(a = "placeholder")
public class GCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(intent);
        }else if (action.equals("com.google.android.c2dm.intent.RETRY")) {
            handleRetry();
        }
    }
    private void handleRegistration(final Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        String unregistered = intent.getStringExtra("unregistered");
        String error = intent.getStringExtra("error");

        // The extras are checked in priority order: an error beats an unregistration, which beats
        // a new id. If none is present, nothing is stored, but the pending state is still cleared
        // below.
        if (error != null) {
            // Callback is returning error instead of getting a proper token
            handleRegistrationError(error);
            FileLogger.getInstance().info("GCM: Registration Error: " + error);
        } else if (unregistered != null) {
            // Unregistered, mark the stored registration id
            onUnregistered();
            FileLogger.getInstance().info("GCM: Unregistered: " + unregistered);
        } else if (registration != null) {
            // Registration was successful, store the new id
            onRegistered(registration);
            FileLogger.getInstance().info("GCM: Registered: " + registration);
        }
        PushRegistrar.getInstance().clearPending();

    }

    private void onRegistered(String registration) {
        AccountManagerHolder.getInstance4().setLastRegisteredGcm(System.currentTimeMillis());
        // The current id is copied to the old slot before being overwritten, so the comparison
        // below can tell whether the id changed. Swapping these two lines would make the old and
        // new ids equal and always report no change.
        AccountManagerHolder.getInstance4().setOldGcmRegistrationId(AccountManagerHolder.getInstance4().getGcmRegistrationId());
        AccountManagerHolder.getInstance4().setGcmRegistrationId(registration);
        // Logs whether the new id differs from the stored old id.
        AnalyticsEvents.logGcmRegistrationSuccess(!TextUtils.equals(registration, AccountManagerHolder.getInstance4().getOldGcmRegistrationId()));
        // These account updates are all made before the save and the sync start below.
        AccountManagerHolder.getInstance4().setGetTestPushNotification(true);

        AbstractServiceHandler.getInstance().saveWithOptions(AbstractServiceHandler.getInstance().hasSession(), false);
        TextFreeService.getInstance().startSync();
    }

    private void onUnregistered() {
        // Stores the literal marker Unregistered in place of a token rather than emptying it.
        AccountManagerHolder.getInstance4().replaceGcmRegistrationId("Unregistered");
    }

    private void handleRegistrationError(String error) {
        // Only AUTHENTICATION_FAILED changes state, by flagging the wrong-password warning. The
        // two other listed errors and any unknown error leave state untouched.
        if (error.equals("SERVICE_NOT_AVAILABLE")) {
            // no action
        } else if (error.equals("ACCOUNT_MISSING")) {
            // no action
        } else if (error.equals("AUTHENTICATION_FAILED")) {
            AccountManagerHolder.getInstance4().setGcmWrongPasswordWarningShown(true);
        }
    }

    private void handleMessage(Intent intent) {
        FileLogger.getInstance().info("GCM: Message Received!");
        Bundle extras = intent.getExtras();
        // A message without extras is logged above but not forwarded.
        if (extras != null) {
            Message msg = new Message();
            msg.what = 1040;
            // The whole extras bundle travels unchanged as the message object.
            msg.obj = extras;
            RequestService2.getInstance().sendMessage(msg);
        }
    }

    private void handleRetry() {
        PushRegistrar.getInstance().register("Handle Retry");
    }

}
