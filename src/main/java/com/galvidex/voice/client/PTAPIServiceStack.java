/*
 * Runs a softphone inside an Android service and turns each of its delegate callbacks into an
 * Intent broadcast limited to the app's own package. A task runner and a receiver are built in the
 * constructor. The receiver is attached to the softphone only once create has built it on a
 * background thread. Reset builds a fresh runner, softphone and receiver, and destroy detaches and
 * tears everything down. Lifecycle methods share one object monitor, while the callbacks run
 * without it and only read the current softphone.
 */
package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.galvidex.voice.CallState;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPICall;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.PTAPISoftphone;
import com.galvidex.voice.PTAPISoftphoneDelegate;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.BatteryState;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;

import app.ads.JsonSerializer;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Serves as the softphone's delegate, so every event the softphone reports arrives through the
 * overridden callbacks below.
 */
class PTAPIServiceStack implements PTAPISoftphoneDelegate {
    private final Context mContext;

    private final PTAPILogger mLogger;

    /**
     * Reset replaces this runner, so tasks are always scheduled on whichever runner is current.
     */
    private ServiceTaskRunner mServiceTaskRunner;

    private PTAPISoftphone mSoftphone;

    /**
     * Reset also replaces this receiver, so it is always bound to the current runner and
     * softphone.
     */
    private PTAPIServiceReceiver mServiceReceiver;

    public PTAPIServiceStack(Context context) {
        mContext = context;
        // The decorator prefixes every log message with "PTAPIServiceStack : " before passing it
        // to the shared service logger.
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPIServiceStack.class.getSimpleName() + " : ");
        mServiceTaskRunner = new ServiceTaskRunner();
        // The receiver is built but not attached yet; it gets a softphone only when createInternal
        // runs.
        mServiceReceiver = new PTAPIServiceReceiver(mContext, mServiceTaskRunner, this);
    }

    public void create(
            final SIPAccountInfo sipAccountInfo, final String productVersion, final String nameServer, final String querySettingsServer) {
        // The call returns at once, and the softphone is built later on a named thread. Callers
        // cannot assume mSoftphone exists when create returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createInternal(sipAccountInfo, productVersion, nameServer, querySettingsServer);
            }
        }, "PTAPIServiceStack.create").start();
    }

    /**
     * The receiver is detached first so no new work reaches the runner. shutdownNow then stops
     * queued tasks before the softphone is destroyed. Any failure is logged and broadcast rather
     * than thrown.
     */
    public synchronized void destroy() {
        try {
            mServiceReceiver.detach();
            mServiceTaskRunner.shutdownNow();
            destroySoftphone();
        } catch (Exception ex) {
            handleException("start", ex);
        }
    }

    public void reset(
            final SIPAccountInfo sipAccountInfo, final String productVersion, final String nameServer, final String querySettingsServer,
            final boolean useExternalProxyAddresses) {
        // Like create, the rebuild runs asynchronously, and resetInternal waits on the same
        // monitor as the other lifecycle methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resetInternal(sipAccountInfo, productVersion, nameServer, querySettingsServer, useExternalProxyAddresses);
            }
        }, "PTAPIServiceStack.reset").start();
    }

    @Override
    public void onRegistrationStateChanged(RegistrationState registrationState, RegistrationInfo registrationInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED);
        intent.putExtra("registration_state", registrationState.toString());
        
        // The registration_info extra is present only when the softphone supplied info, so
        // receivers must allow for it being absent.
        if (registrationInfo != null) {
            intent.putExtra("registration_info", registrationInfo.toJSON());
        }
        
        broadcast(intent);
    }

    @Override
    public void onCallStateChanged(String callId, CallState callState, boolean isOutgoing, CallStatisticsSnapshot callStatisticsSnapshot) {
        mLogger.log(Level.FINEST, "==> onCallStateChanged (Service) (deliver intent)");
        
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATE_CHANGED);
        intent.putExtra("call_id", callId);
        intent.putExtra("call_state", callState.toString());
        intent.putExtra("is_hd_allowed", isOutgoing);
        // The statistics snapshot travels as its JSON string, not as an object.
        intent.putExtra("call_statistics", callStatisticsSnapshot.toJSON());
        broadcast(intent);
    }
    
    @Override
    public void onHoldStateChanged(String callId) {
        // The hold states are read from the softphone's own call record. If it no longer knows
        // this callId, no broadcast is sent.
        PTAPICall call = mSoftphone.getCall(callId);
        if (call != null) {
            Intent intent = new Intent(Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED);
            intent.putExtra("call_id", callId);
            intent.putExtra("local_hold_state", call.getLocalHoldState().toString());
            intent.putExtra("remote_hold_state", call.getRemoteHoldState().toString());
            broadcast(intent);
        }
    }

    @Override
    public void onIncomingCall(PTAPICallBase callInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_INCOMING_CALL);
        intent.putExtra("call_id", callInfo.getCallId());
        intent.putExtra("phone_address", callInfo.getPhoneAddress().getNumber());
        intent.putExtra("call_type", callInfo.getCallType().toString());
        intent.putExtra("call_id", callInfo.getCallId());
        broadcast(intent);
        // The incoming call is cast to PTAPICall, so the delegate relies on the softphone passing
        // that subtype. One second after the broadcast, a statistics update task is scheduled on
        // the current runner.
        mServiceTaskRunner.schedule(new UpdateStatsTask(mContext, mServiceTaskRunner, (PTAPICall) callInfo), 1, TimeUnit.SECONDS);
    }

    @Override
    public void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType) {
        Intent intent = new Intent(Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED);
        intent.putExtra("connection_quality", connectionQuality.toString());
        intent.putExtra("network_type", networkType.toString());
        broadcast(intent);
    }

    @Override
    public void onSoundChanged(String callId, boolean isMute, boolean isSpeakerMode) {
        Intent intent = new Intent(Event.INTENT_ACTION_SOUND_CHANGED);
        intent.putExtra("call_id", callId);
        intent.putExtra("is_mute", isMute);
        intent.putExtra("is_speaker_on", isSpeakerMode);
        broadcast(intent);
    }

    @Override
    public void onException(Throwable throwable) {
        Intent intent = new Intent(Event.INTENT_ACTION_EXCEPTION);
        // The Throwable is stored as a Serializable extra. Failures caught in this class also end
        // up here through handleException.
        intent.putExtra("exception", throwable);
        broadcast(intent);
    }

    @Override
    public void onCallEstablished(PTAPICallBase callInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_ESTABLISHED);
        intent.putExtra("call_id", callInfo.getCallId());
        intent.putExtra("call_established_time", callInfo.getCallEstablishedTime());
        intent.putExtra("call_established_date", callInfo.getCallEstablishedDate());
        intent.putExtra("sip_call_id", callInfo.getSIPCallId());
        intent.putExtra("is_toll_free", callInfo.isTollFree());
        intent.putExtra("is_call_rate_known", callInfo.isCallRateKnown());
        intent.putExtra("is_available_credits_known", callInfo.isAvailableCreditsKnown());
        intent.putExtra("call_rate", callInfo.getCallRate());
        intent.putExtra("available_credits", callInfo.getAvailableCredits());
        broadcast(intent);
    }

    @Override
    public void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot stats) {
        mLogger.log(Level.FINEST, "==> onCallStatisticsUpdated (Service) (deliver intent)");
        
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATISTICS);
        intent.putExtra("call_id", callId);
        intent.putExtra("call_statistics", stats.toJSON());
        broadcast(intent);
    }

    @Override
    public void onBatteryStateChanged(BatteryInfo batteryInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_BATTERY_STATE_CHANGED);
        // The raw integer battery state is mapped through BatteryState.fromInt and sent as the
        // enum's name.
        intent.putExtra("battery_state", BatteryState.fromInt(batteryInfo.getBatteryState()).toString());
        intent.putExtra("battery_level", batteryInfo.getBatteryLevel());
        broadcast(intent);
    }

    @Override
    public void onLogEventsFetched(List<LogEvent> logEvents) {
        Intent intent = new Intent(Event.INTENT_ACTION_LOG_EVENTS_FETCHED);
        JsonSerializer logEventsSerializer = new JsonSerializer();
        // The list is serialized to a single JSON string so it can travel as one extra.
        intent.putExtra("log_events", logEventsSerializer.serialize(logEvents));
        broadcast(intent);
    }
    
    @Override
    public void onTyping(String xmpHeaderValue, boolean isTyping, String appData) {
        Intent intent = new Intent(Event.INTENT_ACTION_ON_TYPING_EVENT);
        // Receivers read the header value from the account_id key here, whereas onMessagePing
        // sends it under xmp_header_value.
        intent.putExtra("account_id", xmpHeaderValue);
        intent.putExtra("is_typing", isTyping);
        intent.putExtra("app_data", appData);
        broadcast(intent);
    }
    
    @Override
    public void onMessagePing(String xmpHeaderValue, String appData) {
        Intent intent = new Intent(Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT);
        intent.putExtra("xmp_header_value", xmpHeaderValue);
        intent.putExtra("app_data", appData);
        broadcast(intent);
    }
    
    /**
     * This method holds the instance monitor, so it cannot interleave with destroy or reset.
     * createSoftphone catches its own exceptions, so attach runs with whatever it returned.
     */
    private synchronized void createInternal(
            SIPAccountInfo sipAccountInfo, String productVersion, String nameServer, String querySettingsServer) {
        try {
            mSoftphone = createSoftphone(sipAccountInfo, productVersion, nameServer, querySettingsServer, false);
            mServiceReceiver.attach(mSoftphone);
        } catch (Exception ex) {
            handleException("start", ex);
        }
    }

    /**
     * The receiver is detached first so incoming broadcasts stop reaching the old softphone while
     * it is replaced. The new runner is created before the replacement, which schedules its work
     * on it, and the new receiver is then attached to the replacement.
     */
    private synchronized void resetInternal(
            SIPAccountInfo sipAccountInfo, String productVersion, String nameServer, String querySettingsServer,
            boolean useExternalProxyAddresses) {
        try {
            mServiceReceiver.detach();
            // shutdown, unlike the shutdownNow in destroy, lets tasks already queued on the old
            // runner finish.
            mServiceTaskRunner.shutdown();
            // The check runs only when assertions are enabled and is skipped otherwise.
            assert mSoftphone != null;
            mServiceTaskRunner = new ServiceTaskRunner();
            mSoftphone = createSoftphone(sipAccountInfo, productVersion, nameServer, querySettingsServer, useExternalProxyAddresses);
            mServiceReceiver = new PTAPIServiceReceiver(mContext, mServiceTaskRunner, this);
            mServiceReceiver.attach(mSoftphone);
        } catch (Exception ex) {
            handleException("start", ex);
        }
    }

    /**
     * Any existing softphone is destroyed before the new one is built, so at most one is alive at
     * a time. Re-entering from createInternal or resetInternal works because the monitor is
     * reentrant.
     */
    private synchronized PTAPISoftphone createSoftphone(
            SIPAccountInfo sipAccountInfo, String productVersion, String nameServer, String querySettingsServer,
            boolean useExternalProxyAddresses) {
        PTAPISoftphone result = null;
        try {
            destroySoftphone();
            mLogger.log(Level.INFO, "Creating PTAPISoftphone...");
            // This object is passed as the delegate and the current runner as the executor, which
            // is why resetInternal swaps the runner before calling here.
            result = new PTAPISoftphone(
                    mContext, this, mServiceTaskRunner, sipAccountInfo, mLogger, productVersion, nameServer, querySettingsServer,
                    useExternalProxyAddresses);
            // Registration starts as soon as the softphone exists. If the constructor throws, null
            // is returned; if only registration throws, the unregistered instance is returned.
            result.registerWithSIPAccountInfo(sipAccountInfo);
        } catch (Exception ex) {
            handleException("createClientStack", ex);
        }
        return result;
    }

    /**
     * The field is cleared after destroy, so repeated calls such as destroy after reset do
     * nothing.
     */
    private synchronized void destroySoftphone() {
        if (mSoftphone != null) {
            mLogger.log(Level.INFO, "Destroying PTAPISoftphone...");
            // The softphone's log is dumped before destroy, while the instance can still produce
            // it.
            mSoftphone.dumpLog();
            mSoftphone.destroy();
            mSoftphone = null;
        }
    }

    /**
     * Failures are logged at FINEST and then broadcast through onException, so listeners see them
     * as events rather than as thrown exceptions.
     */
    private void handleException(String message, Throwable ex) {
        mLogger.log(Level.FINEST, message, ex);
        onException(ex);
    }

    private void broadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this application.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
