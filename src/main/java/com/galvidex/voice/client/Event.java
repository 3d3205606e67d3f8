/*
 * Defines the string constants that the voice client and its service use to exchange broadcast
 * intents: action names for commands and notifications, and the extra keys that carry their data.
 * Action names are built by makeIntentName, which puts a random number taken from a UUID in front
 * of each name, so the actions change every time the class is loaded. Extra keys are fixed plain
 * strings. Sender and receiver match only if both read these constants from the same loaded class;
 * a separate load computes a different prefix.
 */
package com.galvidex.voice.client;

import java.util.UUID;

/**
 * Intent action names and extra keys used by the voice client.
 */
public final class Event {

    /**
     * A plain key with no prefix, like every INTENT_EXTRA constant here.
     */
    public static final String INTENT_EXTRA_APP_DATA = "app_data";

    // The following are the pre-defined Intent actions.
    private static final String PREFIX = Long.toString(UUID.randomUUID().getLeastSignificantBits());
    /**
     * Joins the random prefix and the name with a dot; for example, a prefix of "-4821" turns
     * "CALL_ANSWER" into "-4821.CALL_ANSWER". Static fields are set in textual order, so PREFIX
     * must stay declared above every constant that calls this method; if it moves below them,
     * those actions start with "null.".
     */
    private static String makeIntentName(String aName) {
        return PREFIX + "." + aName;
    }

    // For the following actions ...
    public static final String INTENT_ACTION_CALL_SET_MUTE = makeIntentName("CALL_SET_MUTE");
    /**
     * Each per-call action is broadcast by PTAPICallAsync with the call_id extra naming the target
     * call.
     */
    public static final String INTENT_ACTION_CALL_ANSWER = makeIntentName("CALL_ANSWER");
    public static final String INTENT_ACTION_CALL_REJECT = makeIntentName("CALL_REJECT");
    /**
     * PTAPICallAsync sends CALL_END both with and without call_disposition, so that extra may be
     * missing.
     */
    public static final String INTENT_ACTION_CALL_END = makeIntentName("CALL_END");
    public static final String INTENT_ACTION_CALL_TOGGLE_HOLD = makeIntentName("CALL_TOGGLE_HOLD");
    /**
     * Carries should_hold, and also hold_reason when sent through the overload that takes a
     * reason.
     */
    public static final String INTENT_ACTION_CALL_PUT_ON_HOLD = makeIntentName("CALL_PUT_ON_HOLD");

    // ... the following extra tags should be applied.
    public static final String INTENT_EXTRA_CALL_ID = "call_id";
    /**
     * The disposition travels as the enum's toString() text, not as the enum itself.
     */
    public static final String INTENT_EXTRA_CALL_DISPOSITION = "call_disposition";
    public static final String INTENT_EXTRA_IS_MUTE = "is_mute";
    public static final String INTENT_EXTRA_SHOULD_HOLD = "should_hold";
    public static final String INTENT_EXTRA_HOLD_REASON = "hold_reason";
    
    public static final String INTENT_EXTRA_LOCAL_HOLD_STATE = "local_hold_state";
    public static final String INTENT_EXTRA_REMOTE_HOLD_STATE = "remote_hold_state";

    /**
     * Goes with the srv_reset extra below.
     */
    public static final String INTENT_ACTION_SOFTPHONE_RESET = makeIntentName("SOFTPHONE_RESET");
    public static final String INTENT_EXTRA_SRV_RESET = "srv_reset";

    /**
     * Goes with the phone address, caller id, PSTN flag and header extras that follow it.
     */
    public static final String INTENT_ACTION_SOFTPHONE_PLACE_CALL = makeIntentName("SOFTPHONE_PLACE_CALL");
    public static final String INTENT_EXTRA_PHONE_ADDRESS = "phone_address";
    public static final String INTENT_EXTRA_CALLER_ID = "caller_id";
    public static final String INTENT_EXTRA_USE_PSTN = "use_pstn";
    public static final String INTENT_EXTRA_GEO_LOCATION_HEADER = "geo_location_header";
    public static final String INTENT_EXTRA_XMP_HEADER_VALUE = "xmp_header_value";

    public static final String INTENT_ACTION_SOFTPHONE_END_CALLS = makeIntentName("SOFTPHONE_END_CALLS");

    public static final String INTENT_ACTION_SOFTPHONE_HOLD = makeIntentName("SOFTPHONE_HOLD");
    public static final String INTENT_ACTION_SOFTPHONE_UNHOLD = makeIntentName("SOFTPHONE_UNHOLD");

    public static final String INTENT_ACTION_SOFTPHONE_UNMUTE = makeIntentName("SOFTPHONE_UNMUTE");
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE = makeIntentName("SOFTPHONE_TOGGLE_MUTE");
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON = makeIntentName("SOFTPHONE_TOGGLE_SPEAKER_ON");

    public static final String INTENT_ACTION_SOFTPHONE_REGISTER = makeIntentName("SOFTPHONE_REGISTER");
    public static final String INTENT_ACTION_SOFTPHONE_UNREGISTER = makeIntentName("SOFTPHONE_UNREGISTER");

    public static final String INTENT_ACTION_SOFTPHONE_DUMP_LOG = makeIntentName("SOFTPHONE_DUMP_LOG");
    public static final String INTENT_ACTION_SOFTPHONE_CLEAR_LOG = makeIntentName("SOFTPHONE_CLEAR_LOG");

    public final static String INTENT_EXTRA_LOG_EVENTS = "log_events";
    /**
     * Notification that goes with the log_events extra above it.
     */
    public final static String INTENT_ACTION_LOG_EVENTS_FETCHED = makeIntentName("LOG_EVENTS_FETCHED");

    public static final String INTENT_ACTION_SOFTPHONE_SEND_DTMF = makeIntentName("SOFTPHONE_SEND_DTMF");
    public static final String INTENT_ACTION_SOFTPHONE_DIAL_DTMF = makeIntentName("SOFTPHONE_DIAL_DTMF");
    public static final String INTENT_EXTRA_DTMF_TONE = "dtmf_tone";
    public static final String INTENT_EXTRA_DTMF_STRING = "dtmf_string";
    public static final String INTENT_EXTRA_TONE_DURATION = "tone_duration";
    public static final String INTENT_EXTRA_TONE_INTERVAL_MSECS = "tone_interval_secs";
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD = makeIntentName("SOFTPHONE_TOGGLE_HOLD");
    /**
     * This SET_MUTE is the softphone-wide action; CALL_SET_MUTE above is the per-call one that
     * carries a call id.
     */
    public static final String INTENT_ACTION_SOFTPHONE_SET_MUTE = makeIntentName("SOFTPHONE_SET_MUTE");

    public final static String INTENT_ACTION_SOFTPHONE_REG_INFO = makeIntentName("SOFTPHONE_REG_INFO");

    /**
     * The suffix of the action string is "SOFTPHONE_CLEAR_SRV", not the full constant name; it
     * goes with the query settings and name server extras.
     */
    public static final String INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE = makeIntentName("SOFTPHONE_CLEAR_SRV");
    public static final String INTENT_EXTRA_QUERY_SETTINGS_SERVER = "query_settings_server";
    public static final String INTENT_EXTRA_NAME_SERVER = "name_server";

    // ... the following notifications are in place.
    public final static String INTENT_ACTION_CALL_STATE_CHANGED = makeIntentName("CALL_STATE_CHANGED");
    /**
     * Notification actions get the same random prefix as command actions, so a receiver must
     * register with these constants and not with literal strings.
     */
    public final static String INTENT_ACTION_CALL_HOLD_STATE_CHANGED = makeIntentName("CALL_HOLD_STATE_CHANGED");
    public final static String INTENT_ACTION_CALL_ESTABLISHED = makeIntentName("CALL_ESTABLISHED");
    public final static String INTENT_ACTION_CALL_STATISTICS = makeIntentName("CALL_STATISTICS");
    public static final String INTENT_ACTION_BATTERY_STATE_CHANGED = makeIntentName("BATTERY_STATE_CHANGED");

    // ... the following extra tags are used in conjunction with the notifications.
    public final static String INTENT_EXTRA_CALL_TYPE = "call_type";
    /**
     * Paired with CALL_STATE_CHANGED; the date, time, SIP id and statistics keys below go with the
     * established and statistics notifications.
     */
    public final static String INTENT_EXTRA_CALL_STATE = "call_state";
    public final static String INTENT_EXTRA_IS_TOLL_FREE = "is_toll_free";
    public final static String INTENT_EXTRA_CALL_ESTABLISHED_DATE = "call_established_date";
    public final static String INTENT_EXTRA_CALL_ESTABLISHED_TIME = "call_established_time";
    public final static String INTENT_EXTRA_SIP_CALL_ID = "sip_call_id";
    public final static String INTENT_EXTRA_CALL_STATISTICS = "call_statistics";

    /**
     * These two keys go with BATTERY_STATE_CHANGED.
     */
    public final static String INTENT_EXTRA_BATTERY_LEVEL = "battery_level";
    public final static String INTENT_EXTRA_BATTERY_STATE = "battery_state";
    
    // ... incoming call notification.
    public final static String INTENT_ACTION_INCOMING_CALL = makeIntentName("INCOMING_CALL");

    // ... sound change notification.
    public final static String INTENT_ACTION_SOUND_CHANGED = makeIntentName("SOUND_CHANGED");
    /**
     * Keys sent with SOUND_CHANGED.
     */
    public final static String INTENT_EXTRA_IS_SPEAKER_ON = "is_speaker_on";
    /**
     * The call rate and the available credits each have a companion is_..._known key, which lets a
     * receiver tell a value that is not known from one that is.
     */
    public final static String INTENT_EXTRA_CALL_RATE = "call_rate";
    public final static String INTENT_EXTRA_IS_CALL_RATE_KNOWN = "is_call_rate_known";
    public final static String INTENT_EXTRA_AVAILABLE_CREDITS = "available_credits";
    public final static String INTENT_EXTRA_IS_AVAILABLE_CREDITS_KNOWN = "is_available_credits_known";

    // ... used for changes regarding connection quality level.
    public static final String INTENT_ACTION_CONNECTION_QUALITY_CHANGED = makeIntentName("CONNECTION_QUALITY_CHANGED");
    /**
     * Goes with CONNECTION_QUALITY_CHANGED, together with the network type key.
     */
    public static final String INTENT_EXTRA_CONNECTION_QUALITY = "connection_quality";
    public static final String INTENT_EXTRA_NETWORK_TYPE = "network_type";

    // ... used for changes regarding account registration.
    public final static String INTENT_ACTION_REGISTRATION_STATE_CHANGED = makeIntentName("REGISTRATION_STATE_CHANGED");
    /**
     * The state, registration info and SIP account info keys go with REGISTRATION_STATE_CHANGED.
     */
    public final static String INTENT_EXTRA_REGISTRATION_STATE = "registration_state";
    public final static String INTENT_EXTRA_REGISTRATION_INFO = "registration_info";
    public final static String INTENT_EXTRA_SIP_ACCOUNT_INFO = "sip_account_info";

    // ... used when credit is added during a call.
    public final static String INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED = makeIntentName("CALL_HANDLE_CREDIT_ADDED");

    // ... common softphone app events
    public static final String INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND = makeIntentName("SOFTPHONE_HANDLE_BACKGROUND");
    /**
     * Sent with no extras defined here.
     */
    public static final String INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND = makeIntentName("SOFTPHONE_HANDLE_FOREGROUND");

    // ... exception events
    public static final String INTENT_ACTION_EXCEPTION = makeIntentName("EXCEPTION");
    /**
     * Key for the exception carried by the EXCEPTION action.
     */
    public static final String INTENT_EXTRA_EXCEPTION = "exception";

    /**
     * No extra keys are defined for this action.
     */
    public static final String INTENT_ACTION_CONFIGURATION_SETTINGS_CHANGED = makeIntentName("CONFIGURATION_SETTINGS_CHANGED");

    // ... events regarding log event queries
    public static final String INTENT_ACTION_QUERY_LOG_EVENTS = makeIntentName("QUERY_LOG_EVENTS");
    /**
     * The account id, user agent and HD flag keys go with QUERY_LOG_EVENTS.
     */
    public static final String INTENT_EXTRA_ACCOUNT_ID = "account_id";
    public static final String INTENT_EXTRA_USER_AGENT = "user_agent";
    public static final String INTENT_EXTRA_IS_HD_ALLOWED = "is_hd_allowed";

    // ... events regarding on typing event
    public static final String INTENT_ACTION_ON_TYPING_EVENT = makeIntentName("ON_TYPING_EVENT");
    /**
     * Goes with ON_TYPING_EVENT.
     */
    public static final String INTENT_EXTRA_IS_TYPING = "is_typing";
    
    // ... events regarding message ping event
    public static final String INTENT_ACTION_ON_MESSAGE_PING_EVENT = makeIntentName("ON_MESSAGE_PING");
}
