package com.galvidex.sideline.app;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvidex.common.app.PBroadcastReceiver;
import com.galvidex.common.app.PingerApplication;

import app.ads.ContactDatabase;
import app.ads.FileLogger;
import app.ads.FlurryManager2;
import app.ads.PhoneUtils;
import app.ads.ReceiverIntentTask;
import app.ads.RequestService2;
import app.ads.TextFreeService;

/**
 * <code>PLBroadcastReceiver</code> overrides TF broadcast receiver to add specific logic.
 */
public class PLBroadcastReceiver extends PBroadcastReceiver {

	/**
	 * Handles the phone state intent on behalf of the given receiver.
	 * 
	 * @param plBroadcastReceiver
	 *            PLBroadcastReceiver object
	 * @param intent
	 *            broadcast receive intent
	 */
	public static void dispatch(PLBroadcastReceiver plBroadcastReceiver,
			Intent intent) {
		// Static entry point for running the private handlePhoneState on the given receiver.
		plBroadcastReceiver.handlePhoneState(intent);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			Message msg = Message.obtain();
			// The raw phone state string is forwarded as message 2068 before any other handling.
			msg.what = 2068;
			msg.obj = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			RequestService2.getInstance().sendMessage(msg);

			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
					TelephonyManager.EXTRA_STATE_RINGING)) {
				// Only trackEvent depends on this check. The two lines after it run on every
				// ringing state, whatever the incoming number.
				if (PhoneUtils.isNewNumber(PhoneUtils.getLocalNumber(),
						intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)))
					PhoneUtils.trackEvent("Registration Revised",
							"Got Confirmation Call", 1);
                PingerApplication.getInstance().ignoreListener();
                TextFreeService.getInstance().setReady(true);
			}

			// Execute on a different thread to prevent blocking
			new ReceiverIntentTask(this, intent).execute();

		} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			// Indicates that system locale was changed
			FileLogger.getInstance().info("Locale was changed!");
			RequestService2.getInstance().sendWhat(2088);
		}
	}

	/**
	 * Event tracking occurs due to phone being activated/de-activated in notification area
	 * 
	 * @param intent
	 *            PhonesStateIntent
	 */
	private void handlePhoneState(Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		// A state with no incoming number counts as an outgoing call, even when it is ringing.
		if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) == null) {
			logOutgoingCallState(state);
		} else {
			logIncomingCallState(state);
		}

		String callerNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// Runs for every state, outgoing ones included. An empty number, or one matching no
		// contact, counts as non-contact.
		if (TextUtils.isEmpty(callerNumber)
				|| ContactDatabase.findByAddress(callerNumber) == null) {
			PhoneUtils.trackEvent("Receive Call", "caller type", "non-contact");
		} else {
			PhoneUtils.trackEvent("Receive Call", "caller type", "contact");
		}
	}

	/**
	 * Logs incoming call time and network
	 * 
	 * @param state
	 *            the phone state (offhook, idle, ringing)
	 */
	private void logIncomingCallState(String state) {
		// Ringing starts the timed event and idle ends it. Offhook only adds a parameter, and any
		// other state string is ignored.
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Phone is currently ringing
			FlurryManager2.getInstance().startTimedEvent("Receive Call", true);
			FlurryManager2.getInstance().recordParameter("Receive Call",
					"network", "carrier");
		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// Phone is offhooked
			FlurryManager2.getInstance().recordParameter("Receive Call",
					"connection", "connected");
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// Phone is idle
			FlurryManager2.getInstance().endTimedEvent("Receive Call", true);
		}
	}

	/**
	 * Logs outgoing call time and network
	 * 
	 * @param state
	 *            the phone state (offhook, idle, ringing)
	 */
	private void logOutgoingCallState(String state) {
		// Same ringing/offhook/idle sequence as incoming calls, under its own event name, so the
		// two timings never overlap.
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Phone is currently ringing
			FlurryManager2.getInstance().startTimedEvent(
					"Make Call (attempt or connected)", true);
			FlurryManager2.getInstance().recordParameter(
					"Make Call (attempt or connected)", "network", "carrier");
		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// Phone is offhooked
			FlurryManager2.getInstance().recordParameter(
					"Make Call (attempt or connected)", "error or connected",
					"call connected");
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// Phone is idle
			FlurryManager2.getInstance().endTimedEvent(
					"Make Call (attempt or connected)", true);
		}
	}
}
