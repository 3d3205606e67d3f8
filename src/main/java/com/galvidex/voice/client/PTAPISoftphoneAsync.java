/*
 * Client-side softphone that runs the SIP engine in PTAPIService and controls it through intents.
 * Commands go out as broadcasts limited to this app's package. The constructor starts the service
 * with startService and destroy stops it. Results come back through a PTAPIClientReceiver, which
 * calls this object's delegate methods; most of these forward to the app's delegate after caching
 * registration state, connection quality or network type. Outgoing calls are added to a
 * PTAPICallSetAsync before the place-call broadcast. Queries such as isRegistered, getNetworkType
 * and isMuted read cached fields or the AudioManager and do not ask the service.
 */
package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import app.ads.DtmfVectorFormatter;

import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.PTAPISoftphoneBase;
import com.galvidex.voice.PTAPISoftphoneDelegate;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.R;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.exceptions.PlaceCallFailedCallInProgressException;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.DeviceSettings;
import com.galvidex.voice.system.DeviceSettingsProvider;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

public class PTAPISoftphoneAsync extends PTAPISoftphoneBase implements PTAPISoftphoneDelegate {
	private static final String TAG = "PTAPISoftphoneAsync : ";
	private PTAPISoftphoneDelegate mSoftphoneDelegate;
	private SIPAccountInfo mSipAccountInfo;
	private PTAPICallSetAsync mCallSet;
	private PTAPILogger mLogger;
	private PTAPIClientReceiver mClientReceiver;
	
	/**
	 * Starts as NONE and changes only in onRegistrationStateChanged, so isRegistered returns false
	 * until the service reports a registration.
	 */
	private RegistrationState mLastRegistrationState = RegistrationState.NONE;
	/**
	 * Guards destroy, which can be reached both from the app and from finalize.
	 */
	private boolean mHasBeenDestroyed = false;

	public PTAPISoftphoneAsync(Context context, 
			PTAPISoftphoneDelegate softphoneDelegate, 
			SIPAccountInfo sipAccountInfo, 
			PTAPILogger logger, 
			String userAgent, 
			String nameServer, 
			String querySettingsServer) {
		// The base class keeps its own account info as mSIPAccountInfo, separate from
		// mSipAccountInfo here; reset and registerWithSIPAccountInfo later overwrite it with copy.
		super(context, sipAccountInfo);
		
		// The caller's logger is installed in the shared PTAPIServiceLogger before it is wrapped,
		// so mLogger output reaches the caller's logger with this class name as a prefix.
		PTAPIServiceLogger.get().setCustomLogger(logger);
		mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPISoftphoneAsync.class.getSimpleName() + " : ");
		
		mSoftphoneDelegate = softphoneDelegate;
		mSipAccountInfo = sipAccountInfo;
		mCallSet = new PTAPICallSetAsync();
		// Must come after mCallSet is created: the receiver is bound to that same call set and to
		// this object as its delegate.
		mClientReceiver = new PTAPIClientReceiver(context, mCallSet, this, logger);
		
		// Name server and settings server are saved to preferences before the service is started
		// with the same values.
		updateSharedPreferences(mSipAccountInfo, nameServer, querySettingsServer);

		Intent intent = new Intent(context, PTAPIService.class);
		// The account info goes into the intent as JSON text, since the intent carries it as a
		// string extra.
		intent.putExtra("sip_account_info", sipAccountInfo.toJSON());
		intent.putExtra("user_agent", userAgent);
		intent.putExtra("name_server", nameServer);
		intent.putExtra("query_settings_server", querySettingsServer);
		context.startService(intent);
	}

	/**
	 * Reuses this instance with a new configuration. Unlike the constructor it does not start the
	 * service; it sends a reset broadcast carrying the new settings and an srv_reset flag.
	 */
	public void reset(Context context, 
			PTAPISoftphoneDelegate softphoneDelegate, 
			SIPAccountInfo sipAccountInfo,
			PTAPILogger logger, 
			String userAgent, 
			String nameServer, 
			String querySettingsServer) {
		// srvReset becomes true when the protocol changes, or when the SRV address for the current
		// protocol differs ignoring case. For example, a TCP account whose address differs from
		// the old one only in letter case gives false. Protocols other than TCP and UDP only set
		// it when the protocol itself changed.
		boolean srvReset = false;
		
		if (sipAccountInfo.getProtocolType() != mSipAccountInfo.getProtocolType()) {
			srvReset = true;
		} else {
			switch(sipAccountInfo.getProtocolType()) {
			case TCP: 
				// Compares against the base-class copy, which still holds the previous account
				// here; it must run before the copy further down overwrites it.
				if (!sipAccountInfo.getTcpRegistrationSRVAddress().equalsIgnoreCase(mSIPAccountInfo.getTcpRegistrationSRVAddress())){
					srvReset = true;
				}
				break;
			case UDP: 
				if (!sipAccountInfo.getUdpRegistrationSRVAddress().equalsIgnoreCase(mSIPAccountInfo.getUdpRegistrationSRVAddress())){
					srvReset = true;
				}
				break;
			default:
				break;
			}	
		}
		
		mSoftphoneDelegate = softphoneDelegate;
		mSipAccountInfo = sipAccountInfo;
		mSIPAccountInfo.copy(sipAccountInfo);
		// Calls tracked before the reset are dropped. The old receiver is destroyed before the new
		// one is created, so the delegate is fed by one receiver only.
		mCallSet = new PTAPICallSetAsync();
		mClientReceiver.destroy();
		mClientReceiver = new PTAPIClientReceiver(context, mCallSet, this, logger);

		PTAPIServiceLogger.get().setCustomLogger(logger);
		mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPISoftphoneAsync.class.getSimpleName() + " : ");
		
		updateSharedPreferences(mSipAccountInfo, nameServer, querySettingsServer);

		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_RESET);
		intent.putExtra("sip_account_info", sipAccountInfo.toJSON());
		intent.putExtra("user_agent", userAgent);
		intent.putExtra("name_server", nameServer);
		intent.putExtra("query_settings_server", querySettingsServer);
		intent.putExtra("srv_reset", srvReset);
		// Restricts delivery to receivers in this app's package.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void destroy() {
		// We should be robust to being called multiple times
		if(mHasBeenDestroyed) {
			return;
		}
		
		mHasBeenDestroyed = true;

		// After destroy, mContext is null and methods that use it must not be called.
		mClientReceiver.destroy();
		mClientReceiver = null;
		
		Intent intent = new Intent(mContext, PTAPIService.class);
		mContext.stopService(intent);
		
		mContext = null;
	}
	
	@Override
	public NetworkType getNetworkType() {
		return getLastNetworkType();
	}

	/**
	 * Returns the first in-progress call in list order, or null if there is none. The cast assumes
	 * the call set holds PTAPICallAsync objects.
	 */
	@Override
	public PTAPICallAsync getActiveCall() {
		for (PTAPICallBase activeCall : getActiveCallList()) {
			if (activeCall.isInProgress()) {
				return (PTAPICallAsync)activeCall;
			}
		}
		
		return null;
	}
	@Override
	public ArrayList<PTAPICallBase> getActiveCallList() {
		return mCallSet.getActiveCallList();
	}
	
	@Override
	public PTAPICallAsync getCall(String callId) {
		// Unlike getActiveCall, a missing id throws; the message includes the set's size to help
		// diagnosis.
		PTAPICallAsync call = mCallSet.getCall(callId);
		
		if(call == null) {
			throw new CallNotFoundException(callId + "; PTAPICallSetAsync.size() = " + mCallSet.size());
		}
		
		return call;
	}

	@Override
	public int getInCallStream() {
		// Stays 0 when no DeviceSettings are available.
		int stream = 0;

		DeviceSettings deviceSettings = DeviceSettingsProvider.get();
		if(deviceSettings != null) {
			stream = deviceSettings.getInCallStream();
		}

		return stream;
	}

    @Override
    public boolean anyCallsInProgress() {
		// Check our internal data for ongoing calls
    	for (PTAPICallBase activeCall : getActiveCallList()) {
			if (activeCall.isInProgress()) {
				return true;
			}
		}
    	
		return false;
	}

	@Override
	public boolean isNetworkConnected() {
        // Uses the network type cached by onConnectionQualityChanged; both NOT_CONNECTED and
        // UNKNOWN count as not connected.
        return getNetworkType() != NetworkType.NOT_CONNECTED  && getNetworkType() != NetworkType.UNKNOWN;
	}

	@Override
	@Deprecated
	public boolean isRegistered() {
		return mLastRegistrationState == RegistrationState.REGISTERED;
	}

	@Override
	public boolean isMuted() {
		// Reads the system-wide microphone mute state directly, not state reported by the service.
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMicrophoneMute();
	}

	@Override
	public boolean isSpeakerOn() {
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}

	@Override
	public PTAPICallAsync placeCall(PhoneAddress destinationAddress, PhoneAddress callerId, boolean usePstn,
			String geoLocationHeader) {
		// Only one call may be in progress. A second call is reported to the delegate through
		// onException and returns null; nothing is thrown.
		if (anyCallsInProgress()) {
			PlaceCallFailedCallInProgressException e = new PlaceCallFailedCallInProgressException();
			onException(new PlaceCallFailedException(destinationAddress.toString(), e));
			return null;
		}

		PTAPICallAsync call = new PTAPICallAsync(mContext, destinationAddress, CallType.OUTGOING, "",
				usePstn);
		// The call is recorded before the broadcast, so it is already in the active call list when
		// the service starts acting on the request.
		mCallSet.addOutgoingCall(call);

		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL);
		intent.putExtra("phone_address", destinationAddress.toString());
		// Both addresses must be non-null because toString is called on them.
		intent.putExtra("caller_id", callerId.toString());
		intent.putExtra("use_pstn", usePstn);
		intent.putExtra("geo_location_header", geoLocationHeader);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);

		return call;
	}

	@Override
	public void endCalls() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_END_CALLS);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void hold() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_HOLD);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void unHold() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_UNHOLD);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void unMute() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_UNMUTE);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void toggleMute() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void toggleSpeakerOn() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void registerWithSIPAccountInfo(SIPAccountInfo sipAccountInfo) {
		// The account is persisted and copied into the base-class info before the broadcast.
		// mSipAccountInfo is not updated here, unlike in reset.
		sipAccountInfo.writeToSharedPreferences(mContext);
		mSIPAccountInfo.copy(sipAccountInfo);
		
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_REGISTER);
		intent.putExtra("sip_account_info", sipAccountInfo.toJSON());
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void unregister() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_UNREGISTER);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void getRegistrationInfo() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_REG_INFO);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void dumpLog() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_DUMP_LOG);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void clearLog() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_CLEAR_LOG);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public String getLog() {
		// Reads the SIPLogger singleton in this process. The assert only takes effect when
		// assertions are enabled.
		SIPLogger logger = SIPLogger.getInstance();
		assert logger != null;
		return logger.getLog();
	}

	@Override
	public void sendDTMF(Vector<DTMFTone> DTMFToneSequence, int dtmfToneDuration, int dtmfToneIntervalSecs) {
		DtmfVectorFormatter dtmfVectorFormatter = new DtmfVectorFormatter();
		// The tone vector is turned into a string by the formatter before being put in the intent.
		// Duration and interval are passed through unchanged.
		String dtmfString = dtmfVectorFormatter.getFormatter().format(DTMFToneSequence);
			
		Intent setDTMFToneDurationIntent = new Intent(Event.INTENT_ACTION_SOFTPHONE_SEND_DTMF);
		setDTMFToneDurationIntent.putExtra("dtmf_string", dtmfString);
		setDTMFToneDurationIntent.putExtra("tone_duration", dtmfToneDuration);
		setDTMFToneDurationIntent.putExtra("tone_interval_secs", dtmfToneIntervalSecs);
		setDTMFToneDurationIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(setDTMFToneDurationIntent);
	}

	@Override
	public void dialDTMF(DTMFTone DTMFTone) {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF);
		intent.putExtra("dtmf_tone", DTMFTone.toString());
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void toggleHold() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void mute() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_SET_MUTE);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void handleBackground() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void handleForeground() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void queryLogEvents() {
		Intent intent = new Intent(Event.INTENT_ACTION_QUERY_LOG_EVENTS);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onRegistrationStateChanged(RegistrationState registrationState, RegistrationInfo info) {
		// Cached before forwarding, so isRegistered already reflects the new state inside the
		// delegate's callback.
		mLastRegistrationState = registrationState;
		mSoftphoneDelegate.onRegistrationStateChanged(registrationState, info);
	}

	@Override
	public void onCallStateChanged(String callId, CallState callState, boolean rejectableCall,
			CallStatisticsSnapshot callStatisticsSnapshot) {
		mLogger.log(Level.FINEST, "PTAPISoftphoneAsync.onCallStateChanged() : Call id = '" + callId + "'. Call state = " + callState);
		
		// Microphone mute is an AudioManager setting that outlives the call, so it is cleared with
		// an unmute broadcast when a call terminates while muted.
		if(callState == CallState.TERMINATED && isMuted()) {
			unMute();
		}
		
		mSoftphoneDelegate.onCallStateChanged(callId, callState, rejectableCall, callStatisticsSnapshot);
	}

	@Override
	public void onHoldStateChanged(String callId) {
		mSoftphoneDelegate.onHoldStateChanged(callId);
	}

	@Override
	public void onIncomingCall(PTAPICallBase call) {
		mSoftphoneDelegate.onIncomingCall(call);
	}

	@Override
	public void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType) {
		// Stored in base-class fields; getNetworkType reads the network type back through
		// getLastNetworkType.
		mLastConnectionQuality = connectionQuality;
		mLastNetworkType = networkType;
		mSoftphoneDelegate.onConnectionQualityChanged(connectionQuality, networkType);
	}

	/**
	 * Call-established events are not passed on to the app's delegate.
	 */
	@Override
	public void onCallEstablished(PTAPICallBase call) {
		// Not Implemented
	}

	@Override
	public void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot callStatistics) {
		mSoftphoneDelegate.onCallStatisticsUpdated(callId, callStatistics);
	}

	@Override
	public void onSoundChanged(String callId, boolean isMuted, boolean isSpeakerOn) {
		mLogger.log(Level.FINEST, "PTAPISoftphoneAsync : onSoundChanged to client isMuted: " +
					Boolean.toString(isMuted) + " isSpeakerOn: " + Boolean.toString(isSpeakerOn));

		mSoftphoneDelegate.onSoundChanged(callId, isMuted, isSpeakerOn);
	}

	@Override
	public void onBatteryStateChanged(BatteryInfo info) {
		mSoftphoneDelegate.onBatteryStateChanged(info);
	}

	@Override
	public void onLogEventsFetched(List<LogEvent> events) {
		mSoftphoneDelegate.onLogEventsFetched(events);
	}

	@Override
	public void onTyping(String callId, boolean state, String media) {
		mSoftphoneDelegate.onTyping(callId, state, media);
	}
	
	@Override
	public void onMessagePing(String fromPhoneAddress, String toPhoneAddress) {
		mSoftphoneDelegate.onMessagePing(fromPhoneAddress, toPhoneAddress);
	}

	@Override
	public void onException(Throwable e) {
		
		// Logged at SEVERE before forwarding; placeCall also reports its failures through this
		// method.
		mLogger.log(Level.SEVERE, "onException", e);
	
		mSoftphoneDelegate.onException(e);

	}

	@Override
	protected void finalize() {
		// destroy guards itself, so running it here after an explicit destroy does nothing.
		destroy();
	}
	
	public void clearSRVCache() {
		Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * The account info writes itself first. Then the two server values are stored under keys read
	 * from string resources. commit is synchronous, so the values are saved when this returns.
	 */
	private void updateSharedPreferences(SIPAccountInfo sipAccountInfo,String nameServer, String querySettingServer) {
		// overwrite SharedPreferences with incoming data
		sipAccountInfo.writeToSharedPreferences(mContext);
	    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	    final SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(mContext.getString(R.string.preference_key_name_server), nameServer);
		editor.putString(mContext.getString(R.string.preference_key_settings_server), querySettingServer);
		editor.commit();		
	}
}
