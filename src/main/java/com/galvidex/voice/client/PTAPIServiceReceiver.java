/*
 * Carries out softphone and per-call commands that arrive as in-app broadcast intents, running
 * each against a PTAPISoftphone. attach stores the softphone, registers this one receiver for
 * every supported action and only then marks it ATTACHED; detach unregisters it and marks it
 * DETACHED. onReceive does no work itself: it queues the intent on the ServiceTaskRunner, where
 * handleIntent drops it if the receiver is detached, and otherwise matches the action and calls
 * the handler that reads that action's extras from the bundle. Failures are not thrown back to the
 * sender but rebroadcast as INTENT_ACTION_EXCEPTION intents. Mute and speaker changes are reported
 * with INTENT_ACTION_SOUND_CHANGED.
 */
package com.galvidex.voice.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.PTAPICall;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.PTAPISoftphone;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.system.SIPAccountInfo;

import java.lang.reflect.Type;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import app.ads.JsonSerializer;
import com.google.gson.reflect.TypeToken;

final class PTAPIServiceReceiver extends BroadcastReceiver {

    /**
     * ATTACHED while the receiver is registered; intents still queued on the runner when detach
     * runs find DETACHED and are dropped.
     */
    enum ReceiverState {
        ATTACHED, DETACHED;
    }

    /**
     * Guarded by this: written in the synchronized attach and detach, and read inside the
     * synchronized block of handleIntent.
     */
    private ReceiverState mReceiverState;
    private final Context mContext;
    private final ServiceTaskRunner mServiceTaskRunner;
    private final PTAPILogger mLogger;
    private final PTAPIServiceStack mServiceStack;
    /**
     * Null until attach; handlers dereference it without checks and rely on handleIntent dropping
     * every intent until attach has both stored it and set ATTACHED.
     */
    private PTAPISoftphone mSoftphone;

    public PTAPIServiceReceiver(Context context, ServiceTaskRunner serviceTaskRunner,
            PTAPIServiceStack serviceStack) {
        mContext = context;
        mServiceTaskRunner = serviceTaskRunner;
        // Every message from this receiver goes to the shared service logger with the class name
        // as a prefix.
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(),
                PTAPIServiceReceiver.class.getSimpleName() + " : ");
        mServiceStack = serviceStack;
        // Starting DETACHED means any intent handled before attach is logged and ignored rather
        // than reaching a null softphone.
        mReceiverState = ReceiverState.DETACHED;
    }

    /**
     * Registers the same receiver instance with a separate single-action IntentFilter for each of
     * the 27 actions below, so one onReceive serves all of them. The state changes only after
     * every registration has returned, and because the method holds the lock, handleIntent cannot
     * observe a half-finished attach.
     */
    public synchronized void attach(PTAPISoftphone softphone) {
        this.mSoftphone = softphone;

        registerForAction(Event.INTENT_ACTION_CALL_SET_MUTE);
        registerForAction(Event.INTENT_ACTION_CALL_ANSWER);
        registerForAction(Event.INTENT_ACTION_CALL_REJECT);
        registerForAction(Event.INTENT_ACTION_CALL_END);
        registerForAction(Event.INTENT_ACTION_CALL_TOGGLE_HOLD);
        registerForAction(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
        registerForAction(Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_END_CALLS);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_HOLD);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNHOLD);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNMUTE);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_REGISTER);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNREGISTER);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_DUMP_LOG);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_CLEAR_LOG);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_SEND_DTMF);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_SET_MUTE);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_RESET);
        registerForAction(Event.INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE);
        registerForAction(Event.INTENT_ACTION_QUERY_LOG_EVENTS);

        mReceiverState = ReceiverState.ATTACHED;
    }

    /**
     * From API 33 (TIRAMISU), RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     * Older releases have no such flag, so the branch below restricts senders with a permission
     * string built from the package name instead.
     */
    private void registerForAction(String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding the app's own signature permission reach it.
            mContext.registerReceiver(this, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * A single unregisterReceiver call removes every filter that attach registered for this
     * instance. Android throws IllegalArgumentException if the receiver is not registered, so
     * calling this without a prior attach fails.
     */
    public synchronized void detach() {
        mContext.unregisterReceiver(this);
        mReceiverState = ReceiverState.DETACHED;
    }

    /**
     * Runs on the thread that delivers broadcasts. Scheduling with a zero delay moves the
     * softphone work onto the runner and keeps onReceive short.
     */
    @Override
    public void onReceive(final Context context, final Intent receivedIntent) {
        mServiceTaskRunner.schedule(new Runnable() {

            @Override
            public void run() {
                // Throwable is caught, not just Exception, so an Error or a failure in the
                // dispatch itself still becomes an exception broadcast instead of escaping on the
                // runner.
                try {
                    handleIntent(receivedIntent);
                } catch (Throwable exception) {
                    handleException(exception);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Only the state check holds the lock, so a detach that happens during dispatch does not wait
     * for the current command and does not stop it.
     */
    private void handleIntent(Intent receivedIntent) {
        synchronized (this) {
            if (mReceiverState == ReceiverState.DETACHED) {
                mLogger.log(Level.WARNING, "PTAPIServiceReceiver handleIntent: "
                        + "Ignoring '" + receivedIntent.getAction() + "' intent "
                        + "since the PTAPIServiceReceiver has been DETACHED.");

                return;
            }
        }

        mLogger.log(Level.FINEST, "PTAPIServiceReceiver handleIntent: Processing "
                + receivedIntent.toString());

        // getExtras returns null for an intent sent without extras. Handlers that read the bundle
        // then throw, and their catch turns that into an exception broadcast.
        Bundle bundle = receivedIntent.getExtras();

        // Actions are compared case-insensitively in a fixed chain, and the first match wins; each
        // branch calls exactly one handler.
        if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_SET_MUTE)) {
            handleCallSetMute(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_ANSWER)) {
            handleCallAnswer(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_REJECT)) {
            handleCallReject(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_END)) {
            handleCallEnd(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_TOGGLE_HOLD)) {
            handleCallToggleHold(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_PUT_ON_HOLD)) {
            handleCallPutOnHold(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED)) {
            handleCallCreditAdded(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL)) {
            handleSoftphonePlaceCall(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_END_CALLS)) {
            handleSoftphoneEndCalls();
        } else if (receivedIntent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_HOLD)) {
            handleSoftphoneHold();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_UNHOLD)) {
            handleSoftphoneUnHold();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_UNMUTE)) {
            handleSoftphoneUnMute();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE)) {
            handleSoftphoneToggleMute();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON)) {
            handleSoftphoneToggleSpeaker();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_REGISTER)) {
            handleSoftphoneRegister(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_UNREGISTER)) {
            handleSoftphoneUnregister();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_DUMP_LOG)) {
            handleSoftphoneDumpSipLog();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_CLEAR_LOG)) {
            handleSoftphoneClearSipLog();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_SEND_DTMF)) {
            handleSoftphoneSendDTMF(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF)) {
            handleSoftphoneDialDTMF(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD)) {
            handleSoftphoneToggleHold();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_SET_MUTE)) {
            handleSoftphoneMute();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND)) {
            handleSoftphoneHandleBackground();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND)) {
            handleSoftphoneHandleForeground();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_RESET)) {
            handleSoftphoneReset(bundle);
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE)) {
            handleSoftphoneClearSRV();
        } else if (receivedIntent.getAction().equalsIgnoreCase(
                Event.INTENT_ACTION_QUERY_LOG_EVENTS)) {
            handleLogEventsQuery();
        } else {
            // An unmatched action is only logged at WARNING; no exception broadcast is sent.
            mLogger.log(Level.WARNING, "PTAPIServiceReceiver "
                    + "handleIntent: Unknown action = '" + receivedIntent.getAction() + "'");
        }
    }

    private void handleCallSetMute(Bundle bundle) {
        try {
            // The "is_mute" extra defaults to false when absent. The sound-state broadcast follows
            // only if setMute returned normally.
            getCallById(bundle).setMute(bundle.getBoolean("is_mute"));
            handleSoundChanged();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallAnswer(Bundle bundle) {
        try {
            PTAPICall call = getCallById(bundle);
            call.answer();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallReject(Bundle bundle) {
        try {
            getCallById(bundle).reject();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallEnd(Bundle bundle) {
        try {
            PTAPICall call = getCallById(bundle);
            // The disposition string must equal a CallDisposition constant name exactly. Any other
            // name makes valueOf throw IllegalArgumentException, and the call is not ended.
            if (bundle.containsKey("call_disposition")) {
                call.endCallWithDisposition(CallDisposition.valueOf(
                        bundle.getString("call_disposition")));
            } else {
                call.endCall();
            }
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallToggleHold(Bundle bundle) {
        try {
            getCallById(bundle).toggleHold();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallPutOnHold(Bundle bundle) {
        try {
            PTAPICall call = getCallById(bundle);
            // The "should_hold" extra defaults to false when it is missing; the reason, when
            // present, must equal a HoldReason constant name.
            boolean shouldHold = bundle.getBoolean("should_hold");
            if (bundle.containsKey("hold_reason")) {
                call.putOnHold(shouldHold, HoldReason.
                        valueOf(bundle.getString("hold_reason")));
            } else {
                call.putOnHold(shouldHold);
            }
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleCallCreditAdded(Bundle bundle) {
        try {
            getCallById(bundle).handleCreditAdded();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Builds both addresses from string extras, places the call, and only after a successful
     * placeCall starts the stats updates for that call.
     */
    private void handleSoftphonePlaceCall(Bundle bundle) {
        try {
            PhoneAddress targetAddress = new PhoneAddress(
                    bundle.getString("phone_address"));
            PhoneAddress callerId = new PhoneAddress(
                    bundle.getString("caller_id"));
            // Without the "use_pstn" extra, the call is placed with usePstn false.
            boolean usePstn = bundle.getBoolean("use_pstn");
            String geoLocationHeader = bundle.getString("geo_location_header");
            PTAPICall call = mSoftphone.placeCall(
                    targetAddress, callerId, usePstn, geoLocationHeader);

            UpdateStatsTask taskUpdateStats = new UpdateStatsTask(mContext, mServiceTaskRunner, call);
            // The first stats update for the new call runs one second later on the same runner
            // that handles the intents.
            mServiceTaskRunner.schedule(taskUpdateStats, 1, TimeUnit.SECONDS);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneEndCalls() {
        try {
            mSoftphone.endCalls();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneHold() {
        try {
            mSoftphone.hold();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneUnHold() {
        try {
            mSoftphone.unHold();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneToggleHold() {
        try {
            mSoftphone.toggleHold();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneMute() {
        try {
            mSoftphone.mute();
            // handleSoundChanged reads the softphone state again rather than trusting the
            // requested value, so listeners get what the softphone actually reports.
            handleSoundChanged();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneUnMute() {
        try {
            mSoftphone.unMute();
            handleSoundChanged();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneToggleMute() {
        try {
            mSoftphone.toggleMute();
            handleSoundChanged();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneToggleSpeaker() {
        try {
            mSoftphone.toggleSpeakerOn();
            handleSoundChanged();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * The "sip_account_info" extra holds the account as JSON, parsed here with JsonSerializer;
     * handleSoftphoneReset parses the same key with SIPAccountInfo.fromJSON instead.
     */
    private void handleSoftphoneRegister(Bundle bundle) {
        try {
            String sipAccountInfoJson = bundle.getString("sip_account_info");
            JsonSerializer serializer = new JsonSerializer();
            SIPAccountInfo info = serializer.fromJson(sipAccountInfoJson, SIPAccountInfo.class);
            mSoftphone.registerWithSIPAccountInfo(info);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneUnregister() {
        try {
            mSoftphone.unregister();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneDumpSipLog() {
        try {
            mSoftphone.dumpLog();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneClearSipLog() {
        try {
            mSoftphone.clearLog();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneHandleBackground() {
        try {
            mSoftphone.handleBackground();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneHandleForeground() {
        try {
            mSoftphone.handleForeground();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneSendDTMF(Bundle bundle) {
        try {
            String dtmfStringJSON = bundle.getString("dtmf_string");
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // Vector.class would lose, so the JSON array is deserialized into DTMFTone elements.
            Type vecDtmfToneType = new TypeToken<Vector<DTMFTone>>() {
            }.getType();
            JsonSerializer serializer = new JsonSerializer();
            // The cast is unchecked; it holds because the type passed to fromJson is
            // Vector<DTMFTone>.
            Vector<DTMFTone> dtmfString = (Vector<DTMFTone>) serializer.fromJson(dtmfStringJSON, vecDtmfToneType);
            // Both ints default to 0 when their extras are missing and are passed to sendDTMF
            // unchanged.
            int toneDuration = bundle.getInt("tone_duration");
            int toneIntervalSecs = bundle.getInt("tone_interval_secs");
            mSoftphone.sendDTMF(dtmfString, toneDuration, toneIntervalSecs);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneDialDTMF(Bundle bundle) {
        try {
            // The extra must be an exact DTMFTone constant name; otherwise valueOf throws and
            // nothing is dialed.
            DTMFTone tone = DTMFTone.valueOf(bundle.getString("dtmf_tone"));
            mSoftphone.dialDTMF(tone);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Reports a failure to listeners instead of rethrowing it. Throwable is Serializable, so the
     * exception travels as a serialized extra under "exception".
     */
    private void handleException(Throwable exception) {
        Intent intent = new Intent(Event.INTENT_ACTION_EXCEPTION);
        intent.putExtra("exception", exception);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcasts the current mute and speaker state. For example, after a toggle that leaves the
     * call muted with the speaker off, the intent carries is_mute true, is_speaker_on false, and
     * call_id only when there is an active call.
     */
    private void handleSoundChanged() {
        try {
            boolean isMute = mSoftphone.isMuted();
            boolean isSpeakerOn = mSoftphone.isSpeakerOn();
            Intent intent = new Intent(Event.INTENT_ACTION_SOUND_CHANGED);
            PTAPICall activeCall = mSoftphone.getActiveCall();
            // With no active call, the broadcast is still sent, just without a call_id extra.
            if (activeCall != null) {
                intent.putExtra("call_id", activeCall.getCallId());
            }
            intent.putExtra("is_mute", isMute);
            intent.putExtra("is_speaker_on", isSpeakerOn);
            mContext.sendBroadcast(intent);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Unlike the other softphone commands, reset goes to the service stack rather than to
     * mSoftphone. Every argument comes from the bundle, and srv_reset defaults to false.
     */
    private void handleSoftphoneReset(Bundle bundle) {
        try {
            SIPAccountInfo sipAccountInfo = SIPAccountInfo.fromJSON(
                    bundle.getString("sip_account_info"));
            String userAgent = bundle.getString("user_agent");
            String nameServer = bundle.getString("name_server");
            String querySettingsServer = bundle.getString("query_settings_server");
            boolean srvReset = bundle.getBoolean("srv_reset");
            mServiceStack.reset(sipAccountInfo, userAgent, nameServer, querySettingsServer, srvReset);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleSoftphoneClearSRV() {
        try {
            mSoftphone.clearSRVCache();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private void handleLogEventsQuery() {
        try {
            mSoftphone.queryLogEvents();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Resolves the call named by the "call_id" extra. For example, "" with an active call returns
     * that call, "" with none throws CallNotFoundException(""), and any other id is passed to
     * mSoftphone.getCall. If the extra is missing, getString returns null and length() throws
     * NullPointerException, which the calling handler rebroadcasts.
     */
    private PTAPICall getCallById(Bundle bundle) {
        // Java assertions are checked only when enabled, so this line does not guard against a
        // null softphone at run time.
        assert mSoftphone != null;
        String callId = bundle.getString("call_id");
        if (callId.length() == 0) {
            PTAPICall call = mSoftphone.getActiveCall();
            if (call == null) {
                throw new CallNotFoundException(callId);
            } else {
                // An empty id is treated as a request for the active call, typically for an
                // outgoing call that has no id yet.
                mLogger.log(Level.FINEST, "PTAPIServiceReceiver : Call operation requested for an " +
                    "outgoing call with empty call id. Using the currently active call.");
                return call;
            }
        } else {
            return mSoftphone.getCall(callId);
        }
    }
}
