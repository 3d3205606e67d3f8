/*
 * Runs the app's single softphone. It gathers SIP account data through a chain of requests, then
 * creates and registers the engine and reacts to its call events. SoftphoneDelegate receives
 * engine callbacks and reposts call-state changes as message 2038 through RequestService2.
 * onRequestCompleted then handles notifications, billing balance, holding for native calls, the
 * low-balance warning and hang-up cleanup. During calls, a proximity listener shows or dismisses
 * the blank Abyss activity, and a repeating handler message 7001 refreshes the balance while a
 * call is established. The singleton holds the shared state: the engine, the callInProgress flag,
 * the pending warning task and the Abyss reference.
 */
package com.galvidex.sideline.voice.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPISoftphoneDelegate;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.client.PTAPISoftphoneAsync;
import com.galvidex.voice.configuration.ICEConfiguration;
import com.galvidex.voice.exceptions.HoldCallException;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.exceptions.RejectIncomingCallException;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.Codec;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import app.ads.RequestService;
import app.ads.FileLogger;
import app.ads.MessageCodes;
import app.ads.DeviceSettings2;
import app.ads.DateFormatUtils;
import app.ads.AppUtils;
import app.ads.SharedTimer;
import app.ads.EventLogger;
import app.ads.RequestListener2;
import app.ads.RequestService2;
import app.ads.Task2;
import app.ads.SkuManager;
import app.ads.TextFreeService;
import app.ads.MessageRecord;
import app.ads.ContactDatabase;
import app.ads.BillingManager;
import app.ads.EmailDebugInfoRequest;
import app.ads.CallEstablishedRequest;
import app.ads.CallOngoingRequest;
import app.ads.VoiceCallBeginRequest;
import app.ads.ClientSessionInfo;
import app.ads.CallNotificationHelper;
import app.ads.AccountManagerHolder;
import app.ads.PointsManager;
import app.ads.PhoneAccountRequest;
import app.ads.BalanceWithFlagRequest;
import app.ads.SipCredentialsRequest;
import app.ads.SipConnectP2pRequest;
import app.ads.SipConnectRequest;
import app.ads.BalanceRequest;
import app.ads.FeedbackProbabilityRequest;
import app.ads.KeyguardHelper;
import app.ads.LoggerBridge;
import app.ads.CallEventTracker;
import app.ads.AlertPlayer;
import app.ads.VoiceBackgroundTask;
import app.ads.VoiceCleanupTask;
import app.ads.RestoreVolumeListener;
import app.ads.PhoneUtils;
import app.ads.IncomingCallTask;
import app.ads.Assertions;
import app.ads.BuildFlags;
import app.ads.Assertions;
import app.ads.Preconditions;
import app.ads.CrashReporter;

/**
 * Lazily created singleton. It handles its own 7001 handler messages and the completed requests
 * and events it subscribes to in the constructor.
 */
public class VoiceManager implements Handler.Callback, RequestListener2 {
    private static VoiceManager instance;
    /**
     * Byte table read only by decodeString.
     */
    private static final byte[] encodedBytes = {126, -11, 35, 13};
    private static int decodeSeed = 117;
    /**
     * Prefix built from the class's simple name and put in front of some log lines.
     */
    private static final String logTag = VoiceManager.class.getSimpleName() + ": ";
    /**
     * Period of the repeating 7001 balance check, in milliseconds. The NON_SYM branch of
     * handleMessage divides it by 1000 to get the seconds that pass between two checks.
     */
    public static int checkIntervalMs = 10000;
    /**
     * Handler on the main looper with this object as its callback, so 7001 messages and the posted
     * cleanup task run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Pending low-balance warning for the current call. It is replaced or flagged cancelled only
     * while holding the WarningTask class lock.
     */
    private WarningTask warningTask;
    // The placed call whose call-begin request waits for the id the engine gives it.
    private final AtomicReference<PTAPICallBase> placedCall = new AtomicReference<>();
    /**
     * Null until initSoftphone creates it, and null again after destroySoftphone. Most accessors
     * check for null and fall back to a neutral answer.
     */
    private PTAPISoftphoneAsync softphone;
    /**
     * Set by delegate callbacks and cleared only when the engine reports no call at all in
     * progress.
     */
    private boolean callInProgress;
    private boolean callScreenVisible;
    /**
     * Player for the most recent alert sound; playSound replaces it each time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while the proximity sensor reports something near. Abyss reads it on resume to decide
     * whether to stay.
     */
    private boolean abyssShown;
    /**
     * The live Abyss instance, set in its onCreate and cleared in onDestroy, so dismissAbyss can
     * reach it.
     */
    private Activity abyssActivity;
    private ProximitySensorListener proximityListener;

    /**
     * Gives callers that hold a manager access to the private initSoftphone.
     */
    public static void startSoftphone(VoiceManager manager) {
        manager.initSoftphone();
    }

    /**
     * Stores the player and returns it, so the caller can chain on it.
     */
    public static MediaPlayer setMediaPlayer(VoiceManager manager, MediaPlayer mediaPlayer) {
        manager.mediaPlayer = mediaPlayer;
        return mediaPlayer;
    }

    public static PTAPISoftphoneAsync getSoftphone(VoiceManager manager) {
        return manager.softphone;
    }

    /**
     * Receives engine callbacks. Only call state, incoming calls, connection quality, exceptions
     * and fetched log events do anything; the other callbacks are empty.
     */
    public class SoftphoneDelegate implements PTAPISoftphoneDelegate {
        private SoftphoneDelegate() {
        }

        @Override
        public void onRegistrationStateChanged(RegistrationState newState, RegistrationInfo regInfo) {
        }

        @Override
        public void onCallStateChanged(String callId, CallState notifiedState, boolean isOnHold, CallStatisticsSnapshot snapshot) {
            // A call that is still live sets the flag. A finished one clears it only when the
            // engine reports no other live call, so ending one of two calls leaves the flag true.
            boolean isCallInProgress = VoiceManager.getSoftphone(VoiceManager.this).getCall(callId).isInProgress();
            boolean hasMoreCallsInProgress = VoiceManager.getSoftphone(VoiceManager.this).anyCallsInProgress();
            synchronized (this) {
                if (isCallInProgress) {
                    VoiceManager.this.callInProgress = true;
                } else if (!hasMoreCallsInProgress) {
                    VoiceManager.this.callInProgress = false;
                }
            }
            // The call is reposted as message 2038. onRequestCompleted picks it up to run
            // notifications, billing and hang-up cleanup.
            Message msg = Message.obtain();
            msg.what = 2038;
            msg.obj = VoiceManager.getSoftphone(VoiceManager.this).getCall(callId);
            RequestService2.getInstance().sendMessage(msg);
        }

        @Override
        public void onHoldStateChanged(String callId) {
        }

        @Override
        public void onIncomingCall(PTAPICallBase call) {
            FileLogger.getInstance().info("VoiceManager.onIncomingCall, callId = " + call.getCallId());
            // A call that arrives while logout runs is dropped before the flag is set or any task
            // starts.
            if (AccountManagerHolder.getInstance4().isLogoutInProgress()) {
                FileLogger.getInstance().info("Logout in progress call ignored");
                return;
            }
            synchronized (this) {
                VoiceManager.this.callInProgress = true;
            }
            // The contact is looked up by the caller's number here, and the result goes with the
            // call to IncomingCallTask, which runs through PhoneUtils.executeTask.
            PhoneUtils.executeTask(new IncomingCallTask(this, ContactDatabase.findContactByAddressAndType(call.getPhoneAddress().getNumber(), (byte) 1), call), new Void[0]);
        }

        @Override
        public void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType) {
            // A quality change is forwarded as message 2037, carrying the new ConnectionQuality.
            Message msg = Message.obtain();
            msg.what = 2037;
            msg.obj = connectionQuality;
            RequestService2.getInstance().sendMessageWithFlags(msg, true, false);
        }

        @Override
        public void onSoundChanged(String callId, boolean asIncomingCall, boolean isSpeakerOn) {
        }

        @Override
        public void onCallEstablished(PTAPICallBase call) {
        }

        @Override
        public void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot snapshot) {
        }

        @Override
        public void onException(Throwable exception) {
            // Engine exceptions are logged at warning level and passed to the crash reporter; they
            // are not rethrown.
            FileLogger.getInstance().logException(Level.WARNING, exception);
            CrashReporter.report(exception);
        }

        @Override
        public void onBatteryStateChanged(BatteryInfo info) {
        }

        @Override
        public void onLogEventsFetched(List<LogEvent> events) {
            // Log events requested by queryLogEvents in the 1025 case arrive here and are handed
            // to EventLogger.
            EventLogger.getInstance().logEvents(events);
        }

        @Override
        public void onTyping(String number, boolean isTyping, String transactionId) {
        }

        @Override
        public void onMessagePing(String number, String transactionId) {
        }
    }

    // Blank activity that covers the screen while the proximity sensor reports something near.
    public static class Abyss extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers itself so that dismissAbyss can close it later.
            VoiceManager.getInstance().abyssActivity = this;
        }

        @Override
        protected void onResume() {
            // If the sensor reported far before this activity came back, it leaves again at once.
            if (!VoiceManager.getInstance().abyssShown) {
                finish();
            }
            super.onResume();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Clears the reference so dismissAbyss does not reach a destroyed instance.
            VoiceManager.getInstance().abyssActivity = null;
        }

        @Override
        public void finish() {
            // finish does not call the superclass, so the activity is never actually finished
            // here. Its task is sent to the back without animation, and the instance stays alive
            // for the next showAbyss.
            moveTaskToBack(true);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Timer task that starts one balance request, marked forced when built with true.
     * scheduleReminder puts it on the shared timer.
     */
    static class ReminderTask extends TimerTask {
        private boolean enabled;

        public ReminderTask(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            BalanceWithFlagRequest req = new BalanceWithFlagRequest();
            if (this.enabled) {
                req.markForced();
            }
            req.start();
        }
    }

    /**
     * Timer task that requests the low-balance warning for one call id. Cancelling it sets a flag
     * that is checked at run time; it does not remove the task from the timer.
     */
    static class WarningTask extends TimerTask {
        private boolean cancelled;
        private String callId;

        public WarningTask(String callId) {
            this.callId = callId;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        private boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public void run() {
            PTAPICallBase activeCall = VoiceManager.getInstance().getActiveCall();
            // The warning is sent only if the task was not cancelled and the active call is still
            // the one it was made for, so a task that outlives its call does nothing.
            if (!isCancelled()) {
                FileLogger.getInstance().info("Call = " + activeCall);
                if (activeCall != null && activeCall.getCallId().equals(this.callId)) {
                    Message msg = Message.obtain();
                    // Message 2098 with value 0 makes onRequestCompleted play the warning sound.
                    // The no-balance path sends 1 instead, and this class plays nothing for that
                    // value.
                    msg.what = 2098;
                    msg.obj = 0;
                    RequestService2.getInstance().sendMessage(msg);
                }
            }
        }
    }

    class ProximitySensorListener implements SensorEventListener {
        private ProximitySensorListener() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean screenOn;
            // Type 8 is Android's proximity sensor; events of any other type are ignored.
            if (event.sensor.getType() == 8) {
                float range = event.values[0];
                FileLogger.getInstance().log(Level.INFO, "value = " + range);
                // One device model reports only the raw values 100 and 10. For it, 100 counts as
                // near and covers the screen, and 10 counts as far.
                if (Build.MANUFACTURER.equals("zte") && Build.MODEL.equals("X500") && ((int) range == 100 || (int) range == 10)) {
                    screenOn = (int) range != 100;
                } else {
                    // On other devices a reading counts as far when ten times the reading reaches
                    // the sensor's maximum range. With a maximum of 5, a reading of 1 gives 10 ≥ 5
                    // and dismisses Abyss, while a reading of 0 shows it.
                    float max = event.sensor.getMaximumRange();
                    screenOn = range * 10.0f >= max;
                    FileLogger.getInstance().log(Level.INFO, "max = " + max);
                }
                if (screenOn) {
                    FileLogger.getInstance().log(Level.INFO, "proximity sensor: turn on screen");
                    VoiceManager.this.dismissAbyss();
                    return;
                }
                FileLogger.getInstance().log(Level.INFO, "proximity sensor: turn off screen");
                VoiceManager.this.showAbyss();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Creates the single manager on first use, under the class lock. The constructor subscribes it
     * to RequestService2 at that point.
     */
    public static synchronized VoiceManager getInstance() {
        VoiceManager voiceManager;
        synchronized (VoiceManager.class) {
            if (instance == null) {
                instance = new VoiceManager();
            }
            voiceManager = instance;
        }
        return voiceManager;
    }

    /**
     * Subscribes to each of the 15 message codes that onRequestCompleted switches on. Most use
     * priority Integer.MIN_VALUE, 2105 uses -1, and 2019 is added without a priority.
     */
    public VoiceManager() {
        RequestService2.getInstance().addListenerWithPriority(2068, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2098, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2038, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(1024, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(1025, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2099, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2097, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2105, this, -1);
        RequestService2.getInstance().addListener(2019, this);
        RequestService2.getInstance().addListenerWithPriority(2036, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2042, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2169, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2152, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2109, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(2096, this, Integer.MIN_VALUE);
        // The listener is made once and reused for every register and unregister call, so
        // unregistering removes the same object that was registered.
        this.proximityListener = new ProximitySensorListener();
    }

    /**
     * Returns the flag kept by the delegate, not a fresh query to the engine.
     */
    public boolean isInCall() {
        return this.callInProgress;
    }

    public PTAPICallBase getActiveCall() {
        if (this.softphone != null) {
            return this.softphone.getActiveCall();
        }
        return null;
    }

    /**
     * Returns null when there is no engine or the id is null or empty, without asking the engine.
     */
    public PTAPICallBase getCall(String callId) {
        if (this.softphone == null) {
            return null;
        }
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        return this.softphone.getCall(callId);
    }

    /**
     * Does nothing without an active call. A RejectIncomingCallException is logged, not thrown.
     */
    public void endCall() {
        if (getActiveCall() != null) {
            try {
                getActiveCall().endCall();
            } catch (RejectIncomingCallException e) {
                FileLogger.getInstance().info(logTag + "Unable to end the call");
            }
        }
    }

    /**
     * Same guard as endCall; a failure to answer is logged with the same text.
     */
    public void answerCall() {
        if (getActiveCall() != null) {
            try {
                getActiveCall().answer();
            } catch (RejectIncomingCallException e) {
                FileLogger.getInstance().info(logTag + "Unable to end the call");
            }
        }
    }

    /**
     * With an engine, it brings the engine to the foreground and schedules the background task one
     * minute later. Without an engine but with a session, it sets the flag that the 2152 case
     * reads once the engine is created, then starts account setup.
     */
    public void wakeClient() {
        FileLogger.getInstance().info(logTag + "PTAPI: Waking client");
        if (this.softphone != null) {
            this.softphone.handleForeground();
            scheduleKeepAlive();
        } else if (TextFreeService.getInstance().hasSession()) {
            AccountManagerHolder.getInstance4().setScheduleSendingClientToBackground(true);
            ensureAccountSetup();
        }
    }

    private void scheduleKeepAlive() {
        // VoiceBackgroundTask gets this manager and runs once after 60000 ms.
        SharedTimer.getTimer().schedule(new VoiceBackgroundTask(this), 60000L);
    }

    /**
     * Advances setup by one step. With no server config it starts SipConnectP2pRequest; with no
     * credentials it starts SipCredentialsRequest; with both present it posts VoiceCleanupTask to
     * the main handler. The 2169, 2042 and 2036 result cases call back here, so each completed
     * request moves the chain on.
     */
    public void ensureAccountSetup() {
        if (AccountManagerHolder.getInstance4().getSipServerConfig() == null) {
            new SipConnectP2pRequest().start();
        } else if (AccountManagerHolder.getInstance4().getCredentialPair() == null) {
            new SipCredentialsRequest().start();
        } else {
            this.handler.post(new VoiceCleanupTask(this));
        }
    }

    public void destroySoftphone() {
        if (this.softphone != null) {
            // Calls SharedTimer.cancelTimer on the timer that keep-alive, reminder and warning
            // tasks are scheduled on, then destroys the engine.
            SharedTimer.cancelTimer();
            this.softphone.destroy();
            this.softphone = null;
            // Wipes every key in the default preference file, including the override keys that
            // buildAccountInfo and buildIceConfig read, so the next build falls back to stored
            // config.
            clearPreferences();
        }
    }

    private void clearPreferences() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(TFApplication.getTFApplication().getApplicationContext()).edit();
        edit.clear();
        AppUtils.commitPreferences(edit);
    }

    /**
     * Builds the account info first. It creates an engine only if none exists and registers only
     * if not registered, so a repeat call re-registers an existing engine without recreating it.
     * Any exception, such as one from a non-numeric preference, is logged and swallowed.
     */
    private void initSoftphone() {
        Context context = TFApplication.getTFApplication().getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            SIPAccountInfo info = buildAccountInfo(context, sharedPref);
            if (this.softphone == null) {
                FileLogger.getInstance().info("Creating PTAPIClient...");
                FileLogger.getInstance().info("Sip protocol used = " + info.getProtocolType());
                // The name server and settings server come from preferences, with the fallback
                // values shown.
                this.softphone = new PTAPISoftphoneAsync(context, new SoftphoneDelegate(), info, new LoggerBridge(), PTAPISoftphoneAsync.getUserAgentString(TFApplication.getTFApplication().getBaseUrl(), TFApplication.getTFApplication().getVersionName(), decodeString(0, 0, 0), ClientSessionInfo.getInstance().getClientVersion()), sharedPref.getString(context.getString(R.string.preference_key_name_server), "8.8.8.8"), sharedPref.getString(context.getString(R.string.preference_key_settings_server), ""));
                this.softphone.dumpLog();
                // Announces engine creation as message 2152. That case schedules the keep-alive if
                // wakeClient asked for one.
                RequestService2.getInstance().sendWhat(2152);
            }
            if (!this.softphone.isRegistered()) {
                FileLogger.getInstance().info("Registering PTAPIClient...");
                this.softphone.registerWithSIPAccountInfo(info);
            }
        } catch (Exception e) {
            FileLogger.getInstance().logException(Level.WARNING, e);
        }
    }

    /**
     * A preference, when set, overrides the matching value from the stored credentials or server
     * config. The method needs both the credential pair and the server config, and
     * ensureAccountSetup posts the cleanup task only once both exist.
     */
    private SIPAccountInfo buildAccountInfo(Context context, SharedPreferences sharedPref) {
        AccountManagerHolder.CredentialPair pair = AccountManagerHolder.getInstance4().getCredentialPair();
        AccountManagerHolder.SipServerConfig serverConfig = AccountManagerHolder.getInstance4().getSipServerConfig();
        String userName = sharedPref.getString(context.getString(R.string.preference_key_user_name), pair.getFirst());
        String userPassword = sharedPref.getString(context.getString(R.string.preference_key_password), pair.getSecond());
        String sipCodec = sharedPref.getString(context.getString(R.string.preference_key_codec), Codec.AUTO_SELECT.toString());
        boolean reregAfterCall = sharedPref.getBoolean(context.getString(R.string.preference_key_rereg_after_call), false);
        boolean rejectIfCall = sharedPref.getBoolean(context.getString(R.string.preference_key_reject_if_call), true);
        boolean toggleHold = sharedPref.getBoolean(context.getString(R.string.preference_key_toggle_hold), false);
        boolean keepAlive = sharedPref.getBoolean(context.getString(R.string.preference_key_keep_alive), false);
        String udpDomain = sharedPref.getString(context.getString(R.string.preference_key_udp_domain), serverConfig.getUdpSrvAddress());
        String tcpDomain = sharedPref.getString(context.getString(R.string.preference_key_tcp_domain), serverConfig.getTcpSrvAddress());
        String ntestSrv = sharedPref.getString(context.getString(R.string.preference_key_ntest_srv), serverConfig.getNetworkTesterSrvAddress());
        String protocolType = sharedPref.getString(context.getString(R.string.preference_key_protocol), serverConfig.getSipProtocolType().toString());
        // Proxy records are copied from the server config. The first record's port is read when
        // the info is built, so this list must not be empty.
        Vector<SRVRecord> sipSrvRecords = new Vector<>();
        sipSrvRecords.addAll(serverConfig.getDefaultProxyAddresses());
        Vector<SRVRecord> ntestSrvRecords = new Vector<>();
        ntestSrvRecords.addAll(serverConfig.getNetworkTesterAddresses());
        // One extra tester record, built from a preference-backed address, is appended after the
        // config's tester records.
        String defaultNtestSrv = sharedPref.getString(context.getString(R.string.preference_key_ntest_default), "203.0.113.21");
        ntestSrvRecords.add(new SRVRecord(2251, 10, defaultNtestSrv, 100));
        boolean stayRegisteredInBackground = sharedPref.getBoolean(context.getString(R.string.preference_key_stay_registered_in_bg), serverConfig.isStayRegisteredInBackground());
        // The battery level and background-registration seconds are stored as strings.
        // Integer.valueOf throws on non-numeric text, and initSoftphone catches that.
        int stayRegisteredMinBatteryLevel = Integer.valueOf(sharedPref.getString(context.getString(R.string.preference_key_stay_registered_min_battery_level), Integer.toString(serverConfig.getStayRegisteredBatteryLife()))).intValue();
        int backgroundRegistrationSeconds = Integer.valueOf(sharedPref.getString(context.getString(R.string.preference_key_max_background_registration_seconds), Integer.toString(serverConfig.getBackgroundRegistrationSeconds()))).intValue();
        // Stays null if MD5 is unavailable, and the null is passed on to SIPAccountInfo.
        String hashedIid = null;
        try {
            hashedIid = AppUtils.md5Hex(DeviceSettings2.getInstance().getIid());
        } catch (NoSuchAlgorithmException e) {
            FileLogger.getInstance().logException(Level.INFO, e);
        }
        // Codec.valueOf and SIPProtocolType.valueOf throw for a stored name that matches no
        // constant.
        return new SIPAccountInfo(userName, userPassword, tcpDomain, udpDomain, reregAfterCall, rejectIfCall, toggleHold, keepAlive, false, stayRegisteredInBackground, stayRegisteredMinBatteryLevel, backgroundRegistrationSeconds, 10, Codec.valueOf(sipCodec), "", "", "", "8.8.8.8", sipSrvRecords, sipSrvRecords.get(0).getPort(), ntestSrv, ntestSrvRecords, buildIceConfig(context, sharedPref, serverConfig), SIPProtocolType.valueOf(protocolType), hashedIid);
    }

    /**
     * ICE and TURN enablement default to the server config. The other switches default to off, and
     * the address, port and credential fields default to the preference fallbacks shown.
     */
    private ICEConfiguration buildIceConfig(Context context, SharedPreferences sharedPref, AccountManagerHolder.SipServerConfig serverConfig) {
        boolean enable_ice = sharedPref.getBoolean(context.getString(R.string.preference_key_enable_ice), serverConfig.isP2pEnabled());
        boolean enable_aggressive_ice = sharedPref.getBoolean(context.getString(R.string.preference_key_enable_aggressive_ice), false);
        boolean enable_rtcp_ice = sharedPref.getBoolean(context.getString(R.string.preference_key_enable_rtcp_ice), false);
        boolean enable_turn = sharedPref.getBoolean(context.getString(R.string.preference_key_enable_turn), serverConfig.isTurnEnabled());
        boolean enable_tcp_turn = sharedPref.getBoolean(context.getString(R.string.preference_key_enable_tcp_turn), false);
        String turn_server_address = sharedPref.getString(context.getString(R.string.preference_key_turn_server_address), "");
        // Ports are stored as strings and parsed, so a non-numeric value throws
        // NumberFormatException here.
        int turn_server_port = Integer.parseInt(sharedPref.getString(context.getString(R.string.preference_key_turn_server_port), "3477"));
        String turn_server_username = sharedPref.getString(context.getString(R.string.preference_key_turn_server_username), "15555550100");
        String turn_server_password = sharedPref.getString(context.getString(R.string.preference_key_turn_server_password), "TURN_PASSWORD_PLACEHOLDER");
        String turn_server_realm = sharedPref.getString(context.getString(R.string.preference_key_turn_server_realm), "examplerealm");
        String stun_server_address = sharedPref.getString(context.getString(R.string.preference_key_stun_server_address), "");
        return new ICEConfiguration(enable_ice, enable_aggressive_ice, enable_rtcp_ice, enable_turn, enable_tcp_turn, turn_server_address, turn_server_port, turn_server_username, turn_server_password, turn_server_realm, stun_server_address, Integer.parseInt(sharedPref.getString(context.getString(R.string.preference_key_stun_server_port), "5060")));
    }

    /**
     * Restores default audio. It unmutes if muted, and turns the speaker off through toggleSpeaker
     * only when it is on, because that call flips the state rather than setting it.
     */
    public void resetAudio() {
        if (this.softphone != null) {
            if (isMuted()) {
                unMute();
            }
            if (isSpeakerOn()) {
                toggleSpeaker();
            }
        }
    }

    public ConnectionQuality getConnectionQuality() {
        // Without an engine the quality is UNKNOWN, which isConnectionGood treats as not good.
        return this.softphone != null ? this.softphone.getLastConnectionQuality() : ConnectionQuality.UNKNOWN;
    }

    public boolean isConnectionGood() {
        // Counts as good for any known quality other than NO_SIGNAL.
        return getConnectionQuality() != ConnectionQuality.UNKNOWN && getConnectionQuality() != ConnectionQuality.NO_SIGNAL;
    }

    /**
     * Starts the request that reports a call's info. It runs for incoming ringing calls and once
     * for each placed call.
     */
    private void sendCallInfo(PTAPICallBase call) {
        new VoiceCallBeginRequest(call, "8.8.8.8").start();
    }

    /**
     * Expects the engine to exist, since softphone is used without a null check. Returns null when
     * a native phone call is active or placing fails; in those cases the sensor is not registered
     * and placedCall keeps its previous value.
     */
    public PTAPICallBase placeCall(String number, boolean useVideo) {
        Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(number), "Calling started with an empty number");
        FileLogger.getInstance().info("VoiceManager.call(" + number + ", " + useVideo + ")");
        Preconditions.check(BuildFlags.DEBUG && !this.softphone.isNativeCallInProgress(), "Native call in progress");
        if (this.softphone.isNativeCallInProgress()) {
            FileLogger.getInstance().info("VoiceManager.call, native call in progress");
            return null;
        }
        // The user's own number is normalized before it is used as the caller address.
        String callerNumber = PhoneUtils.normalizeNumber(TextFreeService.getInstance().getState().getPingerNumber());
        // Music is paused before dialing; the TERMINATED case resumes it.
        AlertPlayer.getInstance().pauseMusic();
        PTAPICallBase call = null;
        try {
            call = this.softphone.placeCall(new PhoneAddress(number), new PhoneAddress(callerNumber), useVideo);
        } catch (PlaceCallFailedException e) {
            PhoneUtils.reportException(e, "Could not place this call maybe there is another call in progress.");
        } catch (RejectIncomingCallException e2) {
            PhoneUtils.reportException(e2, "Could not place this call maybe there is another call in progress.");
        }
        if (call == null) {
            return null;
        }
        // Registered only once a call object exists, and registerProximitySensor itself also
        // checks that a call is in progress.
        registerProximitySensor();
        // Stored so that the first 2038 report on this call sends its info exactly once.
        this.placedCall.set(call);
        return call;
    }

    public boolean isCallActive() {
        PTAPICallBase call = getActiveCall();
        // Active means the last notified state counts as active, not merely that a call object
        // exists.
        return call != null && call.getNotifiedCallState().isActive();
    }

    public boolean isNativeCallInProgress() {
        return this.softphone != null && this.softphone.isNativeCallInProgress();
    }

    public boolean anyCallsInProgress() {
        return this.softphone != null && this.softphone.anyCallsInProgress();
    }

    public boolean isMuted() {
        return this.softphone != null && this.softphone.isMuted();
    }

    public void unMute() {
        if (this.softphone != null) {
            this.softphone.unMute();
        }
    }

    public void toggleMute() {
        if (this.softphone != null) {
            this.softphone.toggleMute();
        }
    }

    public boolean isSpeakerOn() {
        return this.softphone != null && this.softphone.isSpeakerOn();
    }

    /**
     * Outside an established outgoing non-toll-free call, this returns the stored calling seconds.
     * During such a call, the duration is subtracted and the result is clamped at zero: 300 stored
     * and 350 elapsed gives -50, which returns 0.
     */
    public int getRemainingSeconds() {
        PTAPICallBase call = getActiveCall();
        int value;
        if (call == null || call.getNotifiedCallState() != CallState.ESTABLISHED || call.isTollFree() || call.getCallType() != CallType.OUTGOING) {
            return AccountManagerHolder.getInstance4().getCallingSeconds();
        }
        value = AccountManagerHolder.getInstance4().getCallingSeconds() - call.getCallStatistics().getCallDurationSeconds();
        if (value < 0) {
            return 0;
        }
        return value;
    }

    public int getRemainingMinutes() {
        // Whole minutes, rounded down and computed in long: 150 seconds gives 150000 / 60000 = 2.
        return (int) ((((long) getRemainingSeconds()) * 1000) / 60000);
    }

    public void toggleSpeaker() {
        FileLogger.getInstance().info("VoiceManager.toggleSpeaker");
        if (this.softphone != null) {
            this.softphone.toggleSpeakerOn();
        }
    }

    /**
     * The single tone is wrapped in a vector and sent only when there is an engine with an active
     * call; otherwise it is dropped.
     */
    public void sendDtmf(DTMFTone tone) {
        Vector<DTMFTone> v = new Vector<>();
        v.add(tone);
        if (this.softphone != null && this.softphone.getActiveCall() != null) {
            this.softphone.sendDTMF(v, 100, 0);
        }
    }

    /**
     * delay is in milliseconds, and retry marks the balance request forced.
     */
    public void scheduleReminder(boolean retry, int delay) {
        SharedTimer.getTimer().schedule(new ReminderTask(retry), delay);
    }

    /**
     * Does what ReminderTask.run does, but at once on the calling thread.
     */
    public static void runReminder(boolean retry) {
        BalanceWithFlagRequest req = new BalanceWithFlagRequest();
        if (retry) {
            req.markForced();
        }
        req.start();
    }

    /**
     * Registers only while the engine reports a call in progress. A missing sensor service or
     * missing proximity sensor leaves it unregistered. Rate 3 is SENSOR_DELAY_NORMAL.
     */
    private void registerProximitySensor() {
        if (anyCallsInProgress()) {
            SensorManager sensorManager = (SensorManager) PingerApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor proximitySensor = sensorManager.getDefaultSensor(8);
                if (proximitySensor != null) {
                    FileLogger.getInstance().info("proximitySensor.getMaximumRange() = " + proximitySensor.getMaximumRange());
                    FileLogger.getInstance().info("proximitySensor.getResolution() = " + proximitySensor.getResolution());
                    sensorManager.registerListener(this.proximityListener, proximitySensor, 3);
                }
            }
        }
    }

    /**
     * Acts only once no call at all is in progress, so ending one of two calls keeps the sensor
     * running. It also dismisses Abyss so the screen is not left covered.
     */
    public void unregisterProximitySensor() {
        if (!anyCallsInProgress()) {
            SensorManager sensorManager = (SensorManager) PingerApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this.proximityListener);
            }
            dismissAbyss();
        }
    }

    public PTAPISoftphoneAsync getSoftphoneAsync() {
        return this.softphone;
    }

    /**
     * Handles only 7001, the periodic balance check, and always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 7001: {
                Assertions.check(BuildFlags.DEBUG && SkuManager.getInstance().getSku() != SkuManager.Sku.ROW, "ROW SKU not supported yet!");
                PTAPICallBase call = getActiveCall();
                switch (SkuManager.getInstance().getSku()) {
                    case SYM:
                        if (call != null && call.getNotifiedCallState() == CallState.ESTABLISHED && call.getCallType() == CallType.OUTGOING) {
                            // The per-second rate is scaled to a per-minute rate and truncated: a
                            // rate of 0.5 gives 30.
                            int ratePerMinute = (int) (call.getCallRate() * 60L);
                            int duration = call.getCallStatistics().getCallDurationSeconds();
                            // Every started minute is charged in full.
                            float charged = ((int) (duration / 60L) + (duration % 60L > 0L ? 1 : 0)) * ratePerMinute;
                            // The credits the call started with, minus the charge so far, clamped
                            // at zero. With 100 credits and 61 seconds at 30 per minute, the
                            // charge is 2 × 30 = 60, leaving 40.
                            float available = call.getAvailableCredits() - charged;
                            if (available >= 0.0f) {
                                PointsManager.getInstance().setBalance(available);
                            } else {
                                PointsManager.getInstance().setBalance(0.0f);
                            }
                            RequestService2.getInstance().sendWhat(2106);
                        }
                        break;
                    case NON_SYM:
                        // Sends 2106 only when one interval from now crosses a minute boundary.
                        // With 125 seconds left and a 10 s interval, 125 / 60 = 2 and 115 / 60 = 1
                        // differ, so it fires.
                        if (getRemainingSeconds() / 60L != (getRemainingSeconds() - checkIntervalMs / 1000) / 60L) {
                            RequestService2.getInstance().sendWhat(2106);
                        }
                        break;
                    default:
                        break;
                }
                // Reposts itself every checkIntervalMs while the call stays established, so the
                // loop stops on its own once the call ends.
                if (call != null && call.getNotifiedCallState() == CallState.ESTABLISHED) {
                    this.handler.sendEmptyMessageDelayed(7001, checkIntervalMs);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Error results are ignored. Most cases return directly; only the 2096, 2097 and 2099 balance
     * results break out to the shared balance update at the end.
     */
    @Override
    public void onRequestCompleted(Task2 request, Message msg) {
        int balance = 0;
        boolean needsUpSell = false;
        if (!MessageCodes.isErrorMessage(msg)) {
            switch (msg.what) {
                case 1024:
                    // The call-quality sampling proportion is asked for once it is due.
                    if (TextFreeService.getInstance().hasSession() && System.currentTimeMillis() >= AccountManagerHolder.getInstance4().getScheduleFeedbackProbabilityRequest()) {
                        new FeedbackProbabilityRequest().start();
                    }
                    // Brings an existing engine to the foreground. When there is no engine but a
                    // session exists, it starts account setup instead.
                    if (this.softphone != null) {
                        this.softphone.handleForeground();
                        return;
                    }
                    if (TextFreeService.getInstance().hasSession()) {
                        ensureAccountSetup();
                    }
                    return;
                case 1025:
                    if (this.softphone != null) {
                        // Event logs are queried at most once per day (86400000 ms) after the last
                        // query time. Either way, the engine is then sent to the background.
                        if (System.currentTimeMillis() > AccountManagerHolder.getInstance4().getLastPtapiQueryLogsTime() + 86400000L) {
                            FileLogger.getInstance().log(Level.INFO, "Starting the PTAPI event logs query");
                            this.softphone.queryLogEvents();
                            AccountManagerHolder.getInstance4().setLastPtapiQueryLogsTime(System.currentTimeMillis());
                        } else {
                            FileLogger.getInstance().log(Level.INFO, "Not starting the PTAPI event logs query. Next query will be after " + DateFormatUtils.formatClockTime(AccountManagerHolder.getInstance4().getLastPtapiQueryLogsTime() + 86400000L));
                        }
                        this.softphone.handleBackground();
                    }
                    return;
                case 2019:
                    // The engine's log is cleared only when arg1 equals 2047.
                    if (msg.arg1 == 2047) {
                        FileLogger.getInstance().log(Level.INFO, "sip traces sent to server");
                        this.softphone.clearLog();
                    }
                    return;
                case 2036: {
                    // Saves the new credentials and re-enters ensureAccountSetup, which now finds
                    // them and moves on.
                    SipCredentialsRequest.SipCredentialsResult result = (SipCredentialsRequest.SipCredentialsResult) msg.obj;
                    AccountManagerHolder.getInstance4().saveCredentialPair(result.credentials);
                    ensureAccountSetup();
                    return;
                }
                case 2038: {
                    PTAPICallBase call = (PTAPICallBase) msg.obj;
                    FileLogger.getInstance().info("call state changed : " + call.getNotifiedCallState());
                    boolean isOutgoingCall = call.getCallType() == CallType.OUTGOING;
                    // The call notification is refreshed for every reported state.
                    CallNotificationHelper.showCallNotification(TFApplication.getInstance().getApplicationContext(), call);
                    // For a call that rings as incoming, the call info is sent and billing is
                    // notified.
                    if (call.getNotifiedCallState() == CallState.INC_RINGING) {
                        sendCallInfo(call);
                        BillingManager.getInstance().getHelper().notifyIncomingCall();
                    }
                    // A placed call's info is sent at the engine's first report on it, which gives
                    // the call its id.
                    if (this.placedCall.compareAndSet(call, null)) {
                        sendCallInfo(call);
                    }
                    CallEventTracker.report(call);
                    Message sendPingerMsg;
                    int randomCount;
                    switch (call.getNotifiedCallState()) {
                        // When a call is established, the service is updated, the sensor is
                        // registered and ringing stops. The call's reported balance is stored as
                        // points or calling seconds depending on the SKU, and then the warning and
                        // the periodic notification update are scheduled.
                        case ESTABLISHED:
                            TFApplication.getTFApplication().updateAndroidService();
                            registerProximitySensor();
                            AlertPlayer.getInstance().stopRinging();
                            RequestService.getInstance().dispatch(2059, true);
                            Assertions.check(BuildFlags.DEBUG && SkuManager.getInstance().getSku() != SkuManager.Sku.ROW, "ROW SKU not supported yet!");
                            switch (SkuManager.getInstance().getSku()) {
                                case SYM:
                                    PointsManager.getInstance().setBalance(call.getAvailableCredits());
                                    break;
                                case NON_SYM:
                                    AccountManagerHolder.getInstance4().setCallingSeconds(call.getAvailableCredits());
                                    break;
                                default:
                                    break;
                            }
                            scheduleWarning(call);
                            CallNotificationHelper.scheduleCallUpdate(call);
                            return;
                        case TERMINATED:
                            // The disposition is read first because it selects the error handling
                            // below.
                            CallDisposition callDisposition = call.getCallStatistics().getCallDisposition();
                            FileLogger.getInstance().info("call terminated error code: " + callDisposition.toString());
                            setCallScreenVisible(false);
                            KeyguardHelper.reenableKeyguard();
                            TFApplication.getTFApplication().updateAndroidService();
                            AlertPlayer.getInstance().stopRinging();
                            AlertPlayer.getInstance().resumeMusic();
                            resetAudio();
                            // A zero-length outgoing call is saved as a conversation record, and a
                            // call that lasted fetches communications instead. A zero-length
                            // incoming call does neither.
                            if (call.getCallStatistics().getCallDurationSeconds() == 0) {
                                if (call.getCallType() == CallType.OUTGOING) {
                                    ContactDatabase.saveConversationItems(Collections.singletonList(new MessageRecord(call.getPhoneAddress().getNumber(), (byte) 3, null, (byte) 2, null, (byte) 1, System.currentTimeMillis(), 0L, false, (byte) 3, (byte) 1)), false);
                                }
                            } else {
                                PingerCommunicationsService.startGetCommunications(TFApplication.getTFApplication().getApplicationContext(), false);
                            }
                            switch (callDisposition) {
                                case TERMINATED_SERVER_ERROR:
                                    // Server errors are tracked, and 1051 is sent, only when
                                    // PhoneUtils says they should be handled. A nonzero
                                    // established time marks the error as a drop; otherwise it is
                                    // a failed call.
                                    if (!PhoneUtils.shouldHandleServerError()) {
                                        break;
                                    }
                                    if (isOutgoingCall) {
                                        PhoneUtils.trackEvent("Server Error", "location", "Make Call");
                                    }
                                    RequestService2.getInstance().sendWhat(1051);
                                    if (call.getCallEstablishedTime() != 0L) {
                                        PhoneUtils.trackEvent("Network Problem", "Call Drop", 1);
                                        break;
                                    }
                                    PhoneUtils.trackEvent("Network Problem", "Call Fail", 1);
                                    break;
                                case TERMINATED_BY_NO_BALANCE:
                                    // An outgoing call cut for lack of balance sends 2105, which
                                    // plays the out-of-balance recording, if it lasted any time.
                                    // It also sends 2098 with 1 when the app is in the foreground.
                                    if (isOutgoingCall) {
                                        if (call.getCallStatistics().getCallDurationSeconds() > 0) {
                                            sendPingerMsg = new Message();
                                            sendPingerMsg.what = 2105;
                                            RequestService2.getInstance().sendMessage(sendPingerMsg);
                                        }
                                        if (!PingerApplication.getInstance().isInBackground()) {
                                            sendPingerMsg = Message.obtain();
                                            sendPingerMsg.what = 2098;
                                            sendPingerMsg.obj = 1;
                                            RequestService2.getInstance().sendMessage(sendPingerMsg);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // A trace is emailed when the send flag is set or the counter is
                            // positive. The 2042 and 2169 cases set the counter to 20, and each
                            // ended call lowers it by one, so with the flag off exactly 20 calls
                            // are traced.
                            randomCount = AccountManagerHolder.getInstance4().getSipTraceCounter();
                            if (AccountManagerHolder.getInstance4().isSendSipTrace() || randomCount > 0) {
                                FileLogger.getInstance().log(Level.INFO, "Sending SIP Trace");
                                new EmailDebugInfoRequest(null, null, this.softphone.getLog(), true).start();
                                AccountManagerHolder.getInstance4().setSipTraceCounter(randomCount - 1);
                            }
                            AccountManagerHolder.getInstance4().saveLastCallStatistics(call.getCallStatistics(), call.getCallType().name());
                            // Only calls that lasted are reported as established; outgoing ones
                            // are also reported as ongoing.
                            if (call.getCallStatistics().getCallDurationSeconds() > 0) {
                                RequestService2.getInstance().submit2(new CallEstablishedRequest(call));
                                if (isOutgoingCall) {
                                    RequestService2.getInstance().submit2(new CallOngoingRequest(call));
                                }
                            }
                            unregisterProximitySensor();
                            // For NON_SYM, an established outgoing billable call has its duration
                            // taken off the stored seconds here, because getRemainingSeconds stops
                            // subtracting once the call is no longer established.
                            if (isOutgoingCall && !call.isTollFree() && call.getCallEstablishedTime() != 0L && SkuManager.getInstance().getSku() == SkuManager.Sku.NON_SYM) {
                                AccountManagerHolder.getInstance4().setCallingSeconds(AccountManagerHolder.getInstance4().getCallingSeconds() - call.getCallStatistics().getCallDurationSeconds());
                            }
                            // Flags any pending warning as cancelled under the same lock that
                            // scheduleWarning uses, so a late timer run sees the flag set.
                            synchronized (WarningTask.class) {
                                if (this.warningTask != null) {
                                    this.warningTask.setCancelled(true);
                                    FileLogger.getInstance().info("Found showWarningRunnable, cancelling because call ended");
                                }
                                this.warningTask = null;
                            }
                            // A non-forced balance request follows five seconds after the call
                            // ends.
                            scheduleReminder(false, 5000);
                            return;
                        default:
                            return;
                    }
                }
                case 2042: {
                    // Stores the connect info, turns on tracing for 20 calls if tracing is
                    // enabled, and re-enters setup.
                    SipConnectRequest.SipConnectResult result2 = (SipConnectRequest.SipConnectResult) msg.obj;
                    AccountManagerHolder.getInstance4().saveKeyValueBundle(result2.connectInfo);
                    if (result2.isSipTraceEnabled()) {
                        AccountManagerHolder.getInstance4().setSipTraceCounter(20);
                    }
                    ensureAccountSetup();
                    return;
                }
                case 2068: {
                    // msg.obj is a telephony call-state string. Off-hook puts the active call on
                    // hold for a native call; idle takes a held call off hold. A failed hold or
                    // resume is logged and rethrown as an unchecked exception.
                    String state = (String) msg.obj;
                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        PTAPICallBase activeCall = getActiveCall();
                        if (getActiveCall() != null) {
                            try {
                                activeCall.putOnHold(true, HoldReason.HOLD_REASON_NATIVE_CALL);
                                return;
                            } catch (HoldCallException e) {
                                FileLogger.getInstance().info("Failed to put call:" + activeCall.getCallId() + " on hold.");
                                throw new RuntimeException();
                            }
                        }
                        return;
                    }
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        PTAPICallBase call2 = getActiveCall();
                        if (call2 != null && call2.isOnHold()) {
                            try {
                                call2.putOnHold(false);
                                return;
                            } catch (HoldCallException e2) {
                                FileLogger.getInstance().info("Failed to put call:" + call2.getCallId() + " off hold.");
                                throw new RuntimeException(e2);
                            }
                        }
                    }
                    return;
                }
                case 2096: {
                    PhoneAccountRequest.PhoneAccountInfo info = (PhoneAccountRequest.PhoneAccountInfo) msg.obj;
                    // For SYM, points are reset to zero and nothing else runs. Otherwise the
                    // calling-credit balance is truncated to an int and falls through.
                    if (SkuManager.getInstance().getSku() == SkuManager.Sku.SYM) {
                        PointsManager.getInstance().setBalance(0.0f);
                        return;
                    }
                    balance = (int) info.getCallingCreditBalance();
                }
                // falls through
                case 2097:
                case 2099:
                    // The 2096 path skips this block, so its balance stays as set and needsUpSell
                    // stays false.
                    if (msg.what != 2096) {
                        BalanceRequest.BalanceResult result3 = (BalanceRequest.BalanceResult) msg.obj;
                        if (SkuManager.getInstance().getSku() == SkuManager.Sku.SYM) {
                            PointsManager.getInstance().setBalance(result3.getCallingCredit());
                            return;
                        }
                        balance = result3.getBalance();
                        needsUpSell = result3.isForced();
                    }
                    break;
                case 2098:
                    // Only value 0, sent by WarningTask, plays the warning; any other value does
                    // nothing here.
                    if (((Integer) msg.obj).intValue() == 0) {
                        playSound(R.raw.two_minutes_left);
                    }
                    return;
                case 2105: {
                    // Picks the points or minutes recording by SKU. For any other SKU rawRes stays
                    // -1, and playSound is given -1.
                    int rawRes = -1;
                    switch (SkuManager.getInstance().getSku()) {
                        case SYM:
                            rawRes = R.raw.audio_recording_17_1_points;
                            break;
                        case NON_SYM:
                            rawRes = R.raw.audio_recording_17_1_minutes;
                            break;
                        default:
                            break;
                    }
                    Assertions.check(BuildFlags.DEBUG && rawRes != -1, "audio resource id was not set!");
                    playSound(rawRes);
                    return;
                }
                case 2109:
                    // The proportion of calls sampled for the quality survey; asked for again a day later.
                    AccountManagerHolder.getInstance4().setVoiceFeedbackProbability(((FeedbackProbabilityRequest.FeedbackProbability) msg.obj).getProportion());
                    AccountManagerHolder.getInstance4().setScheduleFeedbackProbabilityRequest(System.currentTimeMillis() + 86400000L);
                    return;
                case 2152:
                    // Runs when the engine is created. A keep-alive is scheduled only if
                    // wakeClient set the flag, and the flag is cleared so it happens once.
                    if (AccountManagerHolder.getInstance4().isScheduleSendingClientToBackground()) {
                        scheduleKeepAlive();
                        AccountManagerHolder.getInstance4().setScheduleSendingClientToBackground(false);
                    }
                    return;
                case 2169: {
                    SipConnectP2pRequest.SipTraceResult traceResult = (SipConnectP2pRequest.SipTraceResult) msg.obj;
                    // Stores the returned credentials, turns on tracing for 20 calls if enabled,
                    // and re-enters setup.
                    AccountManagerHolder.getInstance4().setSipConnectP2pCredentials(traceResult.getJson());
                    if (traceResult.isSipTraceEnabled()) {
                        AccountManagerHolder.getInstance4().setSipTraceCounter(20);
                    }
                    ensureAccountSetup();
                    return;
                }
                default:
                    return;
            }
            Assertions.check(BuildFlags.DEBUG && SkuManager.getInstance().getSku() != SkuManager.Sku.ROW, "ROW SKU not supported yet!");
            // Shared balance step. SYM stores the balance as points; NON_SYM stores seconds and,
            // on a gain of at least one whole minute, records and announces the gain.
            switch (SkuManager.getInstance().getSku()) {
                case SYM:
                    PointsManager.getInstance().setBalance(balance);
                    break;
                case NON_SYM: {
                    int oldSeconds = AccountManagerHolder.getInstance4().getCallingSeconds();
                    if (oldSeconds != balance) {
                        AccountManagerHolder.getInstance4().setCallingSeconds(balance);
                        // Counts as a gain only from a nonnegative old value and at least 60
                        // seconds more. Going from 300 to 900 gives 600 / 60 = 10, so 600 seconds
                        // are recorded; going from 300 to 330 gives 0, and the new value is only
                        // stored.
                        if (oldSeconds >= 0 && oldSeconds < balance && (balance - oldSeconds) / 60L > 0L) {
                            FileLogger.getInstance().log(Level.INFO, "seconds received: " + (balance - oldSeconds) + " is Background " + PingerApplication.getInstance().isInBackground());
                            AccountManagerHolder.getInstance4().setVoiceBalanceReceived(balance - oldSeconds);
                            // A forced result that brought exactly 600 seconds marks the upgrade
                            // popup as shown.
                            if (needsUpSell && AccountManagerHolder.getInstance4().getVoiceBalanceReceived() == 600) {
                                AccountManagerHolder.getInstance4().setUpgradePopupShown(true);
                            }
                            // The balance-updated flag is true only in the foreground and only
                            // when no upgrade popup is marked shown.
                            AccountManagerHolder.getInstance4().setVoiceBalanceUpdated(AccountManagerHolder.getInstance4().isUpgradePopupShown() ? false : !PingerApplication.getInstance().isInBackground());
                            RequestService2.getInstance().sendWhat(2100);
                            if (PingerApplication.getInstance().isProduction()) {
                                // In production, the received seconds become whole minutes for the
                                // notification text, using the singular string for exactly one
                                // minute.
                                long minutes = AccountManagerHolder.getInstance4().getVoiceBalanceReceived() / 60L;
                                int format = minutes == 1L ? R.string.success_just_got_one_minute : R.string.success_just_got_more_minutes;
                                String substring = String.format(TFApplication.getInstance().getString(format), Long.valueOf(minutes));
                                CallNotificationHelper.showSuccessNotification(TFApplication.getInstance().getApplicationContext(), substring);
                                Intent notInt = PhoneUtils.createNotificationIntent();
                                notInt.putExtra("notification", substring);
                                PingerApplication.getInstance().startActivity(notInt);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // After any balance change, an established call has its warning rescheduled from the
            // new balance.
            PTAPICallBase call = getActiveCall();
            if (call != null && call.getNotifiedCallState() == CallState.ESTABLISHED) {
                scheduleWarning(call);
            }
        }
    }

    /**
     * The delay is the number of seconds until 120 seconds of balance remain. SYM divides points
     * by the per-second rate (300 points at 1 per second gives 180); NON_SYM subtracts 120 from
     * the remaining seconds (200 gives 80). Only outgoing non-toll-free calls get a warning, and a
     * negative delay schedules none.
     */
    private void scheduleWarning(PTAPICallBase call) {
        Assertions.check(BuildFlags.DEBUG && call != null && call.getNotifiedCallState() == CallState.ESTABLISHED, "Call should be running");
        boolean isOutgoingCall = call.getCallType() == CallType.OUTGOING;
        int delay = -1;
        switch (SkuManager.getInstance().getSku()) {
            case SYM:
                delay = (int) (PointsManager.getInstance().getBalance() / call.getCallRate() - 120.0f);
                break;
            case NON_SYM:
                delay = getRemainingSeconds() - 120;
                break;
            default:
                break;
        }
        Assertions.check(BuildFlags.DEBUG && delay != -1, "delay is not set");
        if (call != null && isOutgoingCall && !call.isTollFree()) {
            if (delay >= 0) {
                synchronized (WarningTask.class) {
                    // An older task is flagged cancelled rather than removed from the timer, so at
                    // most one task can still fire.
                    if (this.warningTask != null) {
                        this.warningTask.setCancelled(true);
                        FileLogger.getInstance().info("Found warningRunnable, cancelling");
                    }
                    this.warningTask = new WarningTask(call.getCallId());
                    FileLogger.getInstance().info("Scheduling warning popup, delay: " + delay);
                    // The timer takes milliseconds, hence the scaling by 1000.
                    SharedTimer.getTimer().schedule(this.warningTask, delay * 1000L);
                }
            }
            // Removing pending 7001 messages before sending a new one keeps a single balance-check
            // loop running.
            this.handler.removeMessages(7001);
            this.handler.sendEmptyMessage(7001);
        }
    }

    private void playSound(int resId) {
        AudioManager audio = (AudioManager) PingerApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream (3) to 70% of its maximum before playing, and the completion
        // listener gets the old volume to restore: a maximum of 15 gives (int) 10.5 = 10.
        int oldVolume = audio.getStreamVolume(3);
        audio.setStreamVolume(3, (int) (audio.getStreamMaxVolume(3) * 0.7f), 0);
        // Each call replaces the stored player.
        this.mediaPlayer = MediaPlayer.create(PingerApplication.getInstance().getApplicationContext(), resId);
        this.mediaPlayer.setAudioStreamType(3);
        this.mediaPlayer.setOnCompletionListener(new RestoreVolumeListener(this, audio, oldVolume));
        this.mediaPlayer.start();
    }

    private void showAbyss() {
        // The flag is set before the activity starts, so Abyss.onResume sees it set. The intent
        // flags start the activity in a new task without animation.
        this.abyssShown = true;
        Intent i = new Intent(PingerApplication.getInstance(), Abyss.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PingerApplication.getInstance().startActivity(i);
    }

    private void dismissAbyss() {
        // Clears the flag even when no Abyss exists, so one that resumes later leaves at once.
        this.abyssShown = false;
        if (this.abyssActivity != null) {
            this.abyssActivity.finish();
        }
    }

    public boolean isAbyssShown() {
        return this.abyssShown;
    }

    public boolean isCallScreenVisible() {
        return this.callScreenVisible;
    }

    public void setCallScreenVisible(boolean visible) {
        // Cleared in the TERMINATED case.
        this.callScreenVisible = visible;
    }

    // Rebuilds a string stored as successive byte differences.
    private static String decodeString(int index, int start, int lastChar) {
        // Writes one byte per step. The first byte comes from lastChar; each later one is the
        // previous value minus the next table byte from keyIndex on. It stops after writing the
        // byte at length - 1.
        byte[] buf = encodedBytes;
        // index sets the table offset, start sets the length, and lastChar sets the first value.
        int keyIndex = 4 - index * 3;
        int length = start * 4 + 1;
        int value = lastChar * 3 + 57;
        int pos = 0;
        byte[] out = new byte[length];
        int terminalByteIndex = length - 1;
        if (buf == null) {
            value = keyIndex + -terminalByteIndex;
            keyIndex++;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == terminalByteIndex) {
                // The hibyte String constructor turns each byte into one char with a zero high
                // byte.
                return new String(out, 0);
            }
            pos++;
            value += -buf[keyIndex];
            keyIndex++;
        }
    }
}
