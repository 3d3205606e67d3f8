/*
 * Receives broadcast intents that carry softphone events, decodes each intent's extras and
 * forwards them to the matching call object and to the client's PTAPISoftphoneDelegate. The
 * constructor registers this one receiver for thirteen actions, and onReceive dispatches on the
 * action string, ignoring case, to one private handler per action. Call-specific handlers find the
 * call by its "call_id" extra in the shared PTAPICallSetAsync and update the call before notifying
 * the delegate. Incoming-call events add a new call to that set, which later events for the same
 * id rely on. destroy ends all registrations.
 */
package com.galvidex.voice.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.HoldState;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.PTAPISoftphoneDelegate;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.BatteryState;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import com.google.gson.reflect.TypeToken;
import app.ads.JsonSerializer;

final class PTAPIClientReceiver extends BroadcastReceiver
{
	/**
	 * Used to register and unregister this receiver, and handed to each call created for an
	 * incoming-call event.
	 */
	private final Context mContext;
	/**
	 * Shared set of calls: handlers look existing calls up here, and handleIncomingCall adds new
	 * ones to it.
	 */
	private final PTAPICallSetAsync mCallSet;
	/**
	 * Client callback that receives every decoded event, plus any exception thrown while handling
	 * one.
	 */
	private final PTAPISoftphoneDelegate mSoftphoneDelegate;
	private final PTAPILogger mLogger;
	
	/**
	 * Registration happens here, so the receiver is live once construction returns and stays live
	 * until destroy is called.
	 */
	public PTAPIClientReceiver(Context context, PTAPICallSetAsync callSet, PTAPISoftphoneDelegate softphoneDelegate, PTAPILogger logger)
	{
		mContext = context;
		mCallSet = callSet;
		mSoftphoneDelegate = softphoneDelegate;
		
		String tag = PTAPIClientReceiver.class.getSimpleName() + " : ";
		// Messages gain this class's tag and then the service logger's own prefix, so "x" is
		// logged as "PTAPI : PTAPIClientReceiver : x".
		mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), tag);
		
		//
		// Register for the events destined for us.
		//
		registerForAction(context, Event.INTENT_ACTION_CALL_STATE_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_CALL_ESTABLISHED);
		registerForAction(context, Event.INTENT_ACTION_CALL_STATISTICS);
		registerForAction(context, Event.INTENT_ACTION_INCOMING_CALL);
		registerForAction(context, Event.INTENT_ACTION_SOUND_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_EXCEPTION);
		registerForAction(context, Event.INTENT_ACTION_BATTERY_STATE_CHANGED);
		registerForAction(context, Event.INTENT_ACTION_LOG_EVENTS_FETCHED);
		registerForAction(context, Event.INTENT_ACTION_ON_TYPING_EVENT);
		registerForAction(context, Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT);
	}
	
	/**
	 * Each call adds one more filter registration for the same receiver instance. On API 33
	 * (TIRAMISU) and later the not-exported flag limits delivery to this app; older releases lack
	 * that flag, so the permission form of registerReceiver is used instead.
	 */
	private void registerForAction(Context context, String action)
	{
		IntentFilter filter = new IntentFilter(action);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// Only senders holding the app's own signature permission reach it.
			context.registerReceiver(this, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	
	/**
	 * One unregisterReceiver call removes all thirteen filters added in the constructor, because
	 * Android drops every registration of a receiver instance at once. Calling it a second time
	 * throws IllegalArgumentException.
	 */
	void destroy()
	{
		mContext.unregisterReceiver(this);
	}

	/**
	 * Compares the action with each Event constant in turn, ignoring case. Unknown actions are
	 * only logged as warnings.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception is passed to the delegate's onException rather than escaping onReceive.
		// Causes include absent extras, a null action, or a missing or unrecognised enum name
		// given to valueOf.
		try
		{
			Bundle eventData = intent.getExtras();
			if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_STATE_CHANGED))
			{
				// Call state changed...
				handleCallStateChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED))
			{
				// Call hold state changed...
				handleHoldStateChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_ESTABLISHED))
			{
				// A call has been established...
				handleCallEstablished(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_STATISTICS))
			{
				// Call statistics updated...
				handleCallStatistics(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_INCOMING_CALL))
			{
				// An incoming call notification has been received....
				handleIncomingCall(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOUND_CHANGED))
			{
				// Sound state changed...
				handleSoundChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED))
			{
				// Connection quality changed...
				handleConnectionQualityChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED))
			{
				// The registration server state has changed...
				handleRegistrationStateChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_EXCEPTION))
			{
				// Exception was thrown...
				handleException(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_BATTERY_STATE_CHANGED))
			{
				// Battery state changed...
				handleBatteryStateChanged(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_LOG_EVENTS_FETCHED))
			{
				// Log events fetched...
				handleLogEventsFetched(eventData);
			}
			else if(intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_ON_TYPING_EVENT))
			{
				// On typing (ex: typing in a conversation)...
				handleOnTyping(eventData);
			}
			else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT)) {
				// On message ping event...
				handleMessagePing(eventData);
			}
			else
				mLogger.log(Level.WARNING, "PTAPIClientReceiver onReceive: Unknown action = '" + intent.getAction() + "'");
		}
		catch(Exception ex)
		{
			mSoftphoneDelegate.onException(ex);
		}
	}
	
	/**
	 * Unlike the other per-call handlers, this one looks the call up with getActiveCall and logs a
	 * warning when nothing is found. State changes for ids that getActiveCall does not resolve are
	 * dropped.
	 */
	private void handleCallStateChanged(Bundle eventData)
	{
		String callId = eventData.getString("call_id");
		mLogger.log(Level.FINEST, "PTAPIClientReceiver.handleCallStateChanged() : Call id = '" + callId + "'");

		// Look up the call.
		PTAPICallAsync call = mCallSet.getActiveCall(callId);
		if(call == null)
		{
			mLogger.log(Level.WARNING, "PTAPIClientReceiver.handleCallStateChanged() : IGNORING call state changed notification for UNKNOWN call id = " + callId);
			return;
		}
		
		mLogger.log(Level.FINEST, "PTAPIClientReceiver.handleCallStateChanged() : Found active call for call id '" + callId + "'. Phone address = '" + call.getPhoneAddress().toString());
		
		// Notify the call.
		CallState state = CallState.valueOf(eventData.getString("call_state"));
		// getBoolean yields false when the extra is absent, so a missing flag reads as HD not
		// allowed.
		boolean isHDAllowed = eventData.getBoolean("is_hd_allowed");
		// The same snapshot object is given to both the call and the delegate.
		CallStatisticsSnapshot statistics = CallStatisticsSnapshot.fromJSON(eventData.getString("call_statistics"));
		
		mLogger.log(Level.FINEST, "PTAPIClientReceiver.handleCallStateChanged() : Notifying Call of call state change...");
		call.onCallStateChanged(state, isHDAllowed, statistics);
		
		// Notify the client
		mLogger.log(Level.FINEST, "PTAPIClientReceiver.handleCallStateChanged() : Notifying PTAPISoftphoneDelegate of call state change...");
		// The delegate gets the call id rather than the call object, and only after the call
		// itself has been notified.
		mSoftphoneDelegate.onCallStateChanged(call.getCallId(), state, isHDAllowed, statistics);
	}
	
	/**
	 * Events whose call id getCallById cannot resolve are ignored silently. Both hold-state extras
	 * must be present, because valueOf throws on null.
	 */
	private void handleHoldStateChanged(Bundle eventData)
	{
		PTAPICallAsync call = getCallById(eventData);
		if(call != null)
		{
			mLogger.log(Level.INFO, "PTAPIClientReceiver.handleHoldStateChanged() : Call id = '" + call.getCallId() + "'");
			
			// Notify the call.
			HoldState localState = HoldState.valueOf(eventData.getString("local_hold_state"));
			HoldState remoteState = HoldState.valueOf(eventData.getString("remote_hold_state"));
			call.onHoldStateChanged(localState, remoteState);
			
			// Notify the client.
			mSoftphoneDelegate.onHoldStateChanged(call.getCallId());
		}
	}
	
	/**
	 * Passes the timing and billing extras to the call in one step. Missing numeric extras arrive
	 * as 0 and missing booleans as false. The date is cast from a Serializable extra, and the
	 * delegate receives the call object itself.
	 */
	private void handleCallEstablished(Bundle eventData)
	{
		PTAPICallAsync call = getCallById(eventData);
		if(call != null)
		{
			mLogger.log(Level.INFO, "PTAPIClientReceiver.handleCallEstablished() : Call id = '" + call.getCallId() + "'");
			
			// Notify the call.
			call.onCallEstablished(eventData.getLong("call_established_time"), (Date)eventData.getSerializable("call_established_date"), eventData.getString("sip_call_id"), eventData.getBoolean("is_toll_free"), eventData.getBoolean("is_call_rate_known"), eventData.getBoolean("is_available_credits_known"), eventData.getInt("call_rate"), eventData.getInt("available_credits"));
			
			// Notify the client.
			mSoftphoneDelegate.onCallEstablished(call);
		}
	}
	
	/**
	 * Parses the statistics JSON once. The call gets the snapshot, and the delegate gets the same
	 * snapshot with only the call id.
	 */
	private void handleCallStatistics(Bundle eventData)
	{
		PTAPICallAsync call = getCallById(eventData);
		if(call != null)
		{
			mLogger.log(Level.INFO, "PTAPIClientReceiver.handleCallStatistics() : Call id = '" + call.getCallId() + "'");
			
			// Notify the call.
			CallStatisticsSnapshot statistics = CallStatisticsSnapshot.fromJSON(eventData.getString("call_statistics"));
			call.onUpdateCallStatistics(statistics);
			
			// Notify the client.
			mSoftphoneDelegate.onCallStatisticsUpdated(call.getCallId(), statistics);
		}
	}

	/**
	 * This event is not tied to any call. The state name and the JSON info are decoded and
	 * forwarded together.
	 */
	private void handleRegistrationStateChanged(Bundle data)
	{
		RegistrationState state = RegistrationState.valueOf(data.getString("registration_state"));
		RegistrationInfo info = RegistrationInfo.fromJSON(data.getString("registration_info"));
		mSoftphoneDelegate.onRegistrationStateChanged(state, info);
	}
	
	/**
	 * Both names must match constants of their enums, or valueOf throws and onReceive routes the
	 * failure to onException.
	 */
	private void handleConnectionQualityChanged(Bundle data)
	{
		ConnectionQuality connectionQuality = ConnectionQuality.valueOf(data.getString("connection_quality"));
		NetworkType networkType = NetworkType.valueOf(data.getString("network_type"));
		mSoftphoneDelegate.onConnectionQualityChanged(connectionQuality, networkType);
	}
	
	/**
	 * A sound event may have no matching call. With a call, its mute state is updated and the
	 * delegate gets its id. Without one, the delegate gets a null id with the same flags. Speaker
	 * state is only forwarded and never stored on the call.
	 */
	private void handleSoundChanged(Bundle eventData)
	{
		PTAPICallAsync call = getCallById(eventData);
		boolean isSpeakerOn = eventData.getBoolean("is_speaker_on");
		boolean isMute = eventData.getBoolean("is_mute");
		
		if(call != null)
		{
			// Notify the call.
			call.onMuteStateChanged(isMute);
			
			// Notify the client.
			mSoftphoneDelegate.onSoundChanged(call.getCallId(), isMute, isSpeakerOn);
		}
		else
		{
			mSoftphoneDelegate.onSoundChanged(null, isMute, isSpeakerOn);
		}
	}
	
	/**
	 * Builds the call from the extras and adds it to the set before notifying the delegate, so
	 * later events carrying this call_id find it through getCallById.
	 */
	private void handleIncomingCall(Bundle data)
	{
		// Create an incoming call.
		PhoneAddress phoneAddress = new PhoneAddress(data.getString("phone_address"));
		CallType callType = CallType.valueOf(data.getString("call_type"));
		String callId = data.getString("call_id");
		PTAPICallAsync call = new PTAPICallAsync(mContext, phoneAddress, callType, callId, false);
		mCallSet.addIncomingCall(call);
		
		// Notify the client.
		mSoftphoneDelegate.onIncomingCall(call);
	}
	
	/**
	 * The inner catch covers a failed cast of the exception extra, which is logged as SEVERE
	 * instead of reaching the delegate. A missing extra reaches onException as null.
	 */
	private void handleException(Bundle data)
	{
		try
		{
			// Deserialize the actual Exception
			Throwable ex = (Throwable)data.getSerializable("exception");
			
			// Delegate the Exception to Client Application PTAPISoftphoneDelegate implementation.
			mSoftphoneDelegate.onException(ex);
		}
		catch(Exception ex)
		{			
			mLogger.log(Level.SEVERE, "handleException", ex);
		}
	}
	
	/**
	 * The level defaults to 0 when its extra is missing, and the state name must match a
	 * BatteryState constant.
	 */
	private void handleBatteryStateChanged(Bundle eventData)
	{
		int batteryLevel = eventData.getInt("battery_level");
		BatteryState batteryState = BatteryState.valueOf(eventData.getString("battery_state"));
		BatteryInfo batteryInfo = new BatteryInfo(batteryState, batteryLevel);
		
		// Delegate the battery state change to Client Application PTAPISoftphoneDelegate implementation.
		mSoftphoneDelegate.onBatteryStateChanged(batteryInfo);
	}
	
	@SuppressWarnings("unchecked")
	private void handleLogEventsFetched(Bundle eventData)
	{
		// An anonymous TypeToken subclass keeps the List<LogEvent> element type, which List.class
		// alone would lose to erasure.
		Type type = new TypeToken<List<LogEvent>>(){}.getType();
		JsonSerializer jsonSerializer = new JsonSerializer();
		String logEventsJson = eventData.getString("log_events");
		// The unchecked cast relies on the serializer building a list of the requested type.
		List<LogEvent> logEvents = (List<LogEvent>) jsonSerializer.fromJson(logEventsJson, type);
		
		// Delegate the log events fetched to Client Application PTAPISoftphoneDelegate implementation.
		mSoftphoneDelegate.onLogEventsFetched(logEvents);
	}

	/**
	 * The three extras are passed on unchanged, and each string is null if its extra is absent.
	 */
	private void handleOnTyping(Bundle eventData)
	{
		String accountId = eventData.getString("account_id");
		boolean isTyping = eventData.getBoolean("is_typing");
		String appData = eventData.getString("app_data");

		// Delegate the typing event to Client Application PTAPISoftphoneDelegate implementation.
		mSoftphoneDelegate.onTyping(accountId, isTyping, appData);
	}

	/**
	 * Both strings are forwarded as read and are null if absent.
	 */
	private void handleMessagePing(Bundle eventData)
	{
		String xmpHeaderValue = eventData.getString("xmp_header_value");
		String appData = eventData.getString("app_data");

		// Delegate the message ping event to Client Application PTAPISoftphoneDelegate implementation.
		mSoftphoneDelegate.onMessagePing(xmpHeaderValue, appData);
	}
	
	/**
	 * Shared lookup for the handlers that tolerate unknown calls: whatever getCall returns for the
	 * "call_id" extra, and callers treat null as not found.
	 */
	private PTAPICallAsync getCallById(Bundle eventData)
	{
		String callId = eventData.getString("call_id");
		return mCallSet.getCall(callId);
	}
}
