/*
 * Stores account and app state as key/value pairs in two SharedPreferences stores: prefs, which
 * init points at the inherited settingsPrefs, and the inherited idPrefs. Each setter opens an
 * editor on one store, writes one or a few keys, and commits, usually through
 * AppUtils.commitPreferences and in a few places through commit() directly. Each getter reads with
 * a default that also stands for "never set", such as -1, 0, null, "" or true. Some values are
 * JSON built or parsed by the nested CredentialPair, KeyValueBundle and SipServerConfig classes,
 * some are bit flags combined with OR, some setters can only raise a flag to true, three device
 * values are encrypted before storing, and the voicemail greeting lives in a private file. init
 * must run before any accessor, because prefs stays null until it does, and several setters also
 * require an init state of at least 1.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.ads.CommunicationCostsRequest.CommunicationCosts;
import app.ads.CryptoHelper.AesHelper;
import app.ads.PushTestRequest.PushTestState;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class holds general account information, and provides
 * people who need access to account information with a central location from
 * which to obtain certain values.
 */
@SuppressLint("CommitPrefEdits")
public class AccountManagerHolder extends DeviceSettings2
{

	/**
	 * Host used when no "api_host" value is stored; getApiHost writes it to prefs on first read,
	 * and getDefaultHost returns it without touching the store.
	 */
	private String defaultHost = "api.service.example";

	/**
	 * The account settings; the same store as settingsPrefs (both keep "api_host").
	 */
	protected SharedPreferences prefs;

	/**
	 * Calls the parent init first and only then aliases prefs, so every accessor here reads and
	 * writes the same store as settingsPrefs; any accessor used before this call fails on a null
	 * prefs.
	 */
	@Override
	public void init(Context appContext, String settingsPreferencesName, String idPreferencesName)
	{
		super.init(appContext, settingsPreferencesName, idPreferencesName);
		// Done after super.init so prefs takes whatever settingsPrefs holds once the parent has
		// initialised; read earlier, it would hold the value from before initialisation.
		prefs = settingsPrefs;
	}

    /**
     * Convenient method for obtaining an AccountManagerHolder
     */
    public static AccountManagerHolder getInstance4()
    {
        // Casts the shared instance from getInstance; if that instance is not an
        // AccountManagerHolder, the cast throws ClassCastException.
        return (AccountManagerHolder) getInstance();
    }

    public boolean isRegistrationSuccessful()
	{
		return prefs.getBoolean("key_reg_success", false);
	}

	public void setRegistrationSuccessful(boolean successful)
	{
		Editor edit = prefs.edit();
    	edit.putBoolean("key_reg_success", successful);
    	AppUtils.commitPreferences(edit);
	}

    /**
     * Stores false in idPrefs; because isWelcomeScreenEntered defaults to true, it reports true on
     * a fresh install until this method runs.
     */
    public void clearWelcomeScreenFlag()
    {
        final Editor edit = idPrefs.edit();
        edit.putBoolean("key_log_enter_welcome_screen", false);
        AppUtils.commitPreferences(edit);
    }

    public boolean isWelcomeScreenEntered()
    {
        return idPrefs.getBoolean("key_log_enter_welcome_screen", true);
    }

    public void markGroupIntroMessageShown()
    {
        final Editor edit = idPrefs.edit();
        edit.putBoolean("group_intro_message_shown", true);
        AppUtils.commitPreferences(edit);
    }

    public boolean isGroupIntroMessageShown()
	{
		return idPrefs.getBoolean("group_intro_message_shown", false);
	}

	public void setVoiceFeedbackProbability(float probability)
	{
		Editor edit = prefs.edit();
		edit.putFloat("key_voice_feedback_probability", probability);
		AppUtils.commitPreferences(edit);
	}

	public float getVoiceFeedbackProbability()
	{
		// Until a value is stored, callers get 0.01.
		return prefs.getFloat("key_voice_feedback_probability", 0.01F);
	}

	public void setVoiceFeedbackShown(boolean shown)
	{
		Editor edit = prefs.edit();
		edit.putBoolean("key_show_voice_feedback", shown);
		AppUtils.commitPreferences(edit);
	}

	public boolean isVoiceFeedbackShown()
	{
		return prefs.getBoolean("key_show_voice_feedback", false);
	}

	public void setSipCallId(String callId)
	{
		Editor edit = prefs.edit();
		edit.putString("key_sip_call_id", callId);
		AppUtils.commitPreferences(edit);
	}

	public String getSipCallId()
	{
		// Returns "" rather than null when no call id was stored, so callers can test with isEmpty
		// without a null check.
		return prefs.getString("key_sip_call_id", "");
	}


	public void setFeedbackAddress(String feedbackAddress)
	{
		Editor edit = prefs.edit();
    	edit.putString("key_feedback_address", feedbackAddress);
    	AppUtils.commitPreferences(edit);
	}

	public String getFeedbackAddress()
	{
		// Null here means no feedback address has been set.
		return prefs.getString("key_feedback_address", null);
	}

    public void setLogOnNetContacts(boolean logOnNetContacts)
    {
        Editor edit = prefs.edit();
        edit.putBoolean("key_log_on_net_contacts", logOnNetContacts);
        AppUtils.commitPreferences(edit);
    }

    public void setSmsCreditBalance(float balance)
    {
    	Editor edit = prefs.edit();
    	edit.putFloat("key_sms_credit_balance", balance);
    	AppUtils.commitPreferences(edit);
    }

    public void setCallingCreditBalance(float balance)
    {
    	Editor edit = prefs.edit();
    	edit.putFloat("key_calling_credit_balance", balance);
    	AppUtils.commitPreferences(edit);
    }

    public float getCallingCreditBalance()
    {
		// -1 marks a balance that was never stored and keeps it apart from a real balance of 0.
		return prefs.getFloat("key_calling_credit_balance", -1);
	}

	public void setNumTextsSent(int b)
    {
    	Editor edit = prefs.edit();
    	edit.putInt("key_num_texts_sent", b);
    	AppUtils.commitPreferences(edit);
    }

    public void setNumTextsReceived(int b)
    {
    	Editor edit = prefs.edit();
    	edit.putInt("key_num_texts_received", b);
    	AppUtils.commitPreferences(edit);
    }

    public void setMaxAsymmetry(float asymmetry)
    {
    	Editor edit = prefs.edit();
    	edit.putFloat("key_max_asymmetry", asymmetry);
    	AppUtils.commitPreferences(edit);
    }

    @Override
	public void setApiHost(String apiHost) {
    	Editor edit = prefs.edit();
    	edit.putString("api_host", apiHost);
    	AppUtils.commitPreferences(edit);
    }

    @Override
	public String getDefaultHost() {
    	return defaultHost;
    }

    @Override
	public String getApiHost() {
    	// On the first read with no stored host, the default is persisted, so later reads find the
    	// key and skip this branch even if defaultHost changes.
    	if (!prefs.contains("api_host"))
		{
    		setApiHost(defaultHost);
		}
    	// Logs the value actually stored, which after the branch above is the default or a host
    	// set earlier through setApiHost.
    	FileLogger.getInstance().log(Level.INFO, "Api Host is " + prefs.getString("api_host", null));

    	// Read again from the store rather than returning defaultHost, so a host stored earlier
    	// takes precedence over the default.
    	return prefs.getString("api_host", null);
    }

    public long getCommunicationsSince()
    {
    	// -1 means no sync point has been recorded yet.
    	return prefs.getLong("get_communications_since", -1);
    }

    public void setCommunicationsSince(long getCommunicationsSince)
    {
    	// Precondition shared by several setters here: the parent's init state must be at least 1
    	// before the value is written.
    	StateChecks.checkAtLeast(getInitState(), 1);
    	Editor edit = prefs.edit();
    	edit.putLong("get_communications_since", getCommunicationsSince);
    	// Uses commit() directly, which writes to disk synchronously on the calling thread,
    	// instead of the AppUtils helper used elsewhere.
    	edit.commit();
    }

    public long getContactsSince()
    {
		// -1 means no contacts sync point has been recorded.
		return prefs.getLong("key_contacts_since", -1);
	}

    public void setContactsSince(long contactsSince)
    {
    	// Same init-state precondition as setCommunicationsSince.
    	StateChecks.checkAtLeast(getInitState(), 1);
    	Editor edit = prefs.edit();
    	edit.putLong("key_contacts_since", contactsSince);
    	AppUtils.commitPreferences(edit);
    }

    public boolean isLaunchApplication()
    {
    	return idPrefs.getBoolean("key_launch_application", false);
    }

    public void markLaunchApplication()
    {
		// Requires an init state of at least 1; there is no matching method here to clear the flag
		// once it is set.
		StateChecks.checkAtLeast(getInitState(), 1);
    	Editor edit = idPrefs.edit();
    	edit.putBoolean("key_launch_application", true);
        AppUtils.commitPreferences(edit);
    }

    public boolean isEnterApp()
    {
    	return idPrefs.getBoolean("key_enter_app", false);
    }

    public void setEnterApp(boolean enterApp)
    {
    	// Requires an init state of at least 1 before the idPrefs flag is written.
    	StateChecks.checkAtLeast(getInitState(), 1);
    	Editor edit = idPrefs.edit();
    	edit.putBoolean("key_enter_app", enterApp);
    	AppUtils.commitPreferences(edit);
    }

    public boolean isFirstUse()
	{
		return idPrefs.getBoolean("key_first_use", false);
	}

    public void setFirstUse(boolean firstUse)
	{
		// Requires an init state of at least 1 before the idPrefs flag is written.
		StateChecks.checkAtLeast(getInitState(), 1);
		Editor edit = idPrefs.edit();
		edit.putBoolean("key_first_use", firstUse);
		AppUtils.commitPreferences(edit);
	}

	public void setSendSipTrace(boolean status)
	{
		Editor edit = idPrefs.edit();
		edit.putBoolean("send_sip_trace", status);
		AppUtils.commitPreferences(edit);
	}

	public boolean isSendSipTrace()
	{
		return idPrefs.getBoolean("send_sip_trace", false);
	}

	public void setSipTraceCounter(int counter)
	{
		// Negative counters are dropped without writing, so the previously stored value stays; for
		// example, after setting 5 and then -1, getSipTraceCounter still returns 5.
		if (counter < 0)
		{
			return;
		}
		Editor edit = prefs.edit();
		edit.putInt("send_sip_trace_counter", counter);
		AppUtils.commitPreferences(edit);
	}

	public int getSipTraceCounter()
	{
		// Returns 0 both when nothing is stored and when 0 was stored.
		return prefs.getInt("send_sip_trace_counter", 0);
	}

	/***
	 * Saves the credential pair as JSON.
	 */
	public void saveCredentialPair(CredentialPair credentialPair)
	{
		// Serialises the pair through CredentialPair.writeToJson and stores the whole JSON text as
		// one string under the key "q" in prefs.
		Editor edit = prefs.edit();

		JSONObject json = new JSONObject();
		credentialPair.writeToJson(json);

		edit.putString("q", json.toString());

    	AppUtils.commitPreferences(edit);
	}

	public CredentialPair getCredentialPair()
	{
		// Returns null only when nothing was saved; text that is present but malformed makes the
		// CredentialPair constructor throw a RuntimeException.
		String data = prefs.getString("q", null);

		if (data == null)
		{
			return null;
		}
		else
		{
			return new CredentialPair(data);
		}
	}

	/***
	 * Saves the key value bundle as JSON.
	 */
	public void saveKeyValueBundle(KeyValueBundle keyValueBundle)
	{
		// The bundle's JSON text is stored under the key "w", separate from the credential pair's
		// "q" key in the same store.
		Editor edit = prefs.edit();

		JSONObject json = new JSONObject();
		keyValueBundle.writeToJson(json);

		edit.putString("w", json.toString());

		AppUtils.commitPreferences(edit);
	}

	/***
	 * Saves the raw SIP connection configuration.
	 */
	public void setSipConnectP2pCredentials(String data)
	{
		// Stored exactly as received; parsing waits until getSipServerConfig is called.
		Editor edit = prefs.edit();
		edit.putString("sip_connect_p2p_credentials", data);
		AppUtils.commitPreferences(edit);
	}

	public SipServerConfig getSipServerConfig()
	{
		// Parses the stored JSON anew on each call, so each call returns a fresh SipServerConfig.
		// Missing or malformed data makes the constructor throw a RuntimeException.
		String data = prefs.getString("sip_connect_p2p_credentials", null);

		if (data == null)
		{
			return null;
		}
		else
		{
			return new SipServerConfig(data);
		}
	}

	/**
	 * Checks if the EULA popup was shown.
	 * */
	public boolean isEulaPopupShown()
    {
		return prefs.getBoolean("key_eula_popup_shown", false);
	}

    /**
     * Sets the EULA popup shown flag.
     * @param status true if should be set to shown.
     */
    public void setEulaPopupShown(boolean status)
    {
    	final Editor editor = prefs.edit();
    	editor.putBoolean("key_eula_popup_shown", status);
    	AppUtils.commitPreferences(editor);
    }

    public void setVoicemailGreetingUrl(String value)
    {
    	Editor editor = prefs.edit();
    	editor.putString("key_voicemail_greeting_url", value);
    	AppUtils.commitPreferences(editor);
    }

    public Long getVoicemailGreetingUpdated()
    {
    	// Checks contains first so an unset timestamp comes back as null instead of the -1
    	// fallback, which could be mistaken for a real value.
    	return prefs.contains("key_voicemail_greeting_updated")
    			? Long.valueOf(prefs.getLong("key_voicemail_greeting_updated", -1))
    			: null;
    }

    public void setVoicemailGreetingUpdated(Long value)
    {
    	Editor editor = prefs.edit();

    	// A null argument removes the key, so getVoicemailGreetingUpdated returns null again
    	// afterwards.
    	if (value != null)
    	{
	    	editor.putLong("key_voicemail_greeting_updated", value);
    	}
    	else
    	{
    		editor.remove("key_voicemail_greeting_updated");
    	}

    	AppUtils.commitPreferences(editor);
    }

    /**
     * Non-null contents replace the greeting file in app-private storage; null deletes the file,
     * and getVoicemailGreetingFile then returns null.
     */
    public void saveVoicemailGreeting(byte[] contents)
    {
    	if (contents != null)
    	{
    		try
    		{
    			// MODE_PRIVATE opens the file for overwrite, so earlier contents are replaced
    			// rather than appended to.
    			OutputStream writer = PingerApplication.getInstance().openFileOutput("vmg.wav", Context.MODE_PRIVATE);
    			try
    			{
    				writer.write(contents);
    			}
    			finally
    			{
    				// Closing in finally releases the stream even when write throws, and that
    				// IOException then reaches the catch below.
    				writer.close();
    			}
    		}
    		catch (IOException e)
    		{
    			// Write failures are logged and not rethrown, so callers get no signal that the
    			// file may be missing or incomplete.
    			FileLogger.getInstance().logException(Level.SEVERE, e);
    		}
    	}
    	else
    	{
    		// Deleting a file that does not exist just returns false, so clearing an absent
    		// greeting is harmless.
    		PingerApplication.getInstance().deleteFile("vmg.wav");
    	}
    }

    public File getVoicemailGreetingFile()
    {
    	// Resolves the path in the same private files directory used by saveVoicemailGreeting and
    	// returns null when no file exists there.
    	File vmg = PingerApplication.getInstance().getFileStreamPath("vmg.wav");
    	return vmg.exists() ? vmg : null;
    }

	public int getCallingSeconds()
	{
		// -1 means no calling seconds have been stored yet.
		return prefs.getInt("key_calling_seconds", -1);
	}

	public void setCallingSeconds(int callingSeconds)
	{
		Assertions.check(BuildFlags.isDebug && callingSeconds >= 0, "Cannot set a negative value: " + callingSeconds);
		Editor editor = prefs.edit();
		editor.putInt("key_calling_seconds", callingSeconds);
		AppUtils.commitPreferences(editor);
	}

	public boolean isUpgradePopupShown()
    {
    	return prefs.getBoolean("key_show_upgrade_popup", false);
    }

    public void setUpgradePopupShown(boolean status)
    {
    	Editor editor = prefs.edit();
    	editor.putBoolean("key_show_upgrade_popup", status);
    	AppUtils.commitPreferences(editor);
    }

    public boolean isVoiceBalanceUpdated()
    {
    	return prefs.getBoolean("key_voice_balance_updated", false);
    }

    public void setVoiceBalanceUpdated(boolean status)
    {
    	Editor editor = prefs.edit();
    	editor.putBoolean("key_voice_balance_updated", status);
    	AppUtils.commitPreferences(editor);
    }

    public int getVoiceBalanceReceived()
    {
    	return prefs.getInt("key_voice_balance_received", 0);
    }

    public void setVoiceBalanceReceived(int balance)
    {
    	Editor editor = prefs.edit();
    	editor.putInt("key_voice_balance_received", balance);
    	AppUtils.commitPreferences(editor);
    }

	public long getRegistrationCountdownStartTime()
	{
		// -1 means no countdown has started.
		return prefs.getLong("key_registration_countdown_start_time", -1L);
	}

	public void setRegistrationCountdownStartTime(long startTime)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("key_registration_countdown_start_time", startTime);
		AppUtils.commitPreferences(editor);
	}

	public String getDialpadDraft()
	{
		// Returns "" when no draft is stored, so the dialpad starts empty.
		return prefs.getString("key_dialpad_draft", "");
	}

	public void setDialpadDraft(String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_dialpad_draft", value);
		AppUtils.commitPreferences(editor);
	}

	public String getDialpadLastContacted()
	{
		return prefs.getString("key_dialpad_last_contacted", "");
	}

	public void setDialpadLastContacted(String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_dialpad_last_contacted", value);
		AppUtils.commitPreferences(editor);
	}

	public boolean isSendDeviceSmsMms()
	{
		// Defaults to true; disableSendDeviceSmsMms is the only writer here, and it can only
		// switch the flag off.
		return idPrefs.getBoolean("key_send_device_communications_sms_mms", true);
	}

	public void disableSendDeviceSmsMms()
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putBoolean("key_send_device_communications_sms_mms", false);
		AppUtils.commitPreferences(edit);
	}

	public boolean isSendDeviceCalls()
	{
		// Defaults to true and can only be switched off through disableSendDeviceCalls.
		return idPrefs.getBoolean("key_send_device_communications_calls", true);
	}

	public void disableSendDeviceCalls()
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putBoolean("key_send_device_communications_calls", false);
		AppUtils.commitPreferences(edit);
	}

	public boolean isSendDeviceOutgoing()
	{
		return idPrefs.getBoolean("key_send_device_communications_outgoing", false);
	}

	public void setSendDeviceOutgoing(boolean value)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// ORs the new value with the stored one, so once true the flag stays true: with true
		// stored, setSendDeviceOutgoing(false) writes true again.
		edit.putBoolean("key_send_device_communications_outgoing", value || isSendDeviceOutgoing());
		AppUtils.commitPreferences(edit);
	}

	public boolean isSendDeviceIncoming()
	{
		return idPrefs.getBoolean("key_send_device_communications_incoming", false);
	}

	public void setSendDeviceIncoming(boolean value)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// Same one-way behaviour as setSendDeviceOutgoing: a stored true cannot be switched back
		// to false through this method.
		edit.putBoolean("key_send_device_communications_incoming", value || isSendDeviceIncoming());
		AppUtils.commitPreferences(edit);
	}

	public void setVoiceFeedbackRequest(String voiceFeedbackRequest)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_voice_feedback_request", voiceFeedbackRequest);
		AppUtils.commitPreferences(editor);
	}

	public String getVoiceFeedbackRequest()
	{
		return prefs.getString("key_voice_feedback_request", null);
	}

    public boolean isErrorReportingEnabled()
    {
    	return prefs.getBoolean("key_error_reporting_enabled", false);
    }

    public void setErrorReportingEnabled(boolean status)
    {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_error_reporting_enabled", status);
		AppUtils.commitPreferences(editor);
    }

	public String getSkuName()
	{
		return idPrefs.getString("key_sku_name", null);
	}

	public void setSkuName(String value)
	{
		SharedPreferences.Editor editor = idPrefs.edit();
		editor.putString("key_sku_name", value);
		AppUtils.commitPreferences(editor);
	}

	public String getFoundCc()
	{
		return idPrefs.getString("key_found_cc", null);
	}

	public void setFoundCc(String value)
	{
		SharedPreferences.Editor editor = idPrefs.edit();
		editor.putString("key_found_cc", value);
		AppUtils.commitPreferences(editor);
	}

	public String getSelectedCc()
	{
		// Falls back to "US" when no country code has been selected.
		return idPrefs.getString("key_selected_cc", "US");
	}
	public void setSelectedCc(String value)
	{
		SharedPreferences.Editor editor = idPrefs.edit();
		editor.putString("key_selected_cc", value);
		AppUtils.commitPreferences(editor);
	}

	public void saveLastCallStatistics(CallStatisticsSnapshot snapshot, String callType)
	{
		// Writes the serialised snapshot and the call type in one editor, so both land in the same
		// commit and stay paired.
		JsonSerializer serializer = new JsonSerializer();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_last_call_statistics", serializer.serialize(snapshot));
		editor.putString("key_last_call_type", callType);
		AppUtils.commitPreferences(editor);
	}

	/**
	 * Gets the current username visibility state.
	 */
	public int getLoginUsernameVisible()
	{
		// Holds one of 0, 1 or 2, the values that setLoginUsernameVisible checks for; 0 is also
		// the default.
		return prefs.getInt("key_login_username_visible", 0);
	}

	public void setLoginUsernameVisible(int visible)
	{
		Assertions.check(BuildFlags.isDebug &&
				(visible == 0 || visible == 1 || visible == 2), "Trying to set an invalid state");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("key_login_username_visible", visible);
		AppUtils.commitPreferences(editor);
	}

	public CallStatisticsSnapshot getLastCallStatistics()
	{
		JsonSerializer serializer = new JsonSerializer();
		String last = prefs.getString("key_last_call_statistics", null);
		// Returns null when no statistics were saved; otherwise the JSON is rebuilt into a
		// CallStatisticsSnapshot.
		return last != null ? serializer.fromJson(last, CallStatisticsSnapshot.class) : null;
	}

	public String getLastCallType()
	{
		return prefs.getString("key_last_call_type", null);
	}

	public void setSkuNotSupportedPopup(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_sku_not_supported_popup", value);
		AppUtils.commitPreferences(editor);
	}

	public boolean isSkuNotSupportedPopupShown()
	{
		return prefs.getBoolean("key_sku_not_supported_popup", false);
	}

	public void setCommunicationCosts(String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_communication_costs", value);
		AppUtils.commitPreferences(editor);
	}

	/**
	 * Returns parsed communication costs or null, in case the costs has not been set yet.
	 *
	 * @return parsed communication costs
	 */
	public CommunicationCosts getParsedCommunicationCosts()
	{
		// Both null and "" count as not set and give null without any parsing.
		String communicationCostsJson = prefs.getString("key_communication_costs", null);
		if (!TextUtils.isEmpty(communicationCostsJson))
		{
			try
			{
				// Reads the key a second time instead of reusing communicationCostsJson; both
				// reads return the same stored text.
				return CommunicationCostsRequest.parseCosts(new JSONObject(prefs.getString("key_communication_costs", null)));
			}
			catch (Exception e)
			{
				// Any parse failure, not only a JSON error, is logged and reported as null, so
				// callers see bad data the same way as missing data.
				FileLogger.getInstance().logException(Level.SEVERE, e);
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public void setDisplayInviteDialog(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_display_invite_dialog", value);
		// Commits synchronously with commit() instead of the AppUtils helper.
		editor.commit();
	}

	public void setDisplayInviteAtFirstLogin(boolean value)
	{
		SharedPreferences.Editor editor = idPrefs.edit();
		editor.putBoolean("key_display_invite_at_first_login", value);
		// Also uses commit() directly, and writes to idPrefs, unlike setDisplayInviteDialog, which
		// writes to prefs.
		editor.commit();
	}

	public boolean isDisplayInviteAtFirstLogin()
	{
		// Defaults to true, so the invite is offered at first login until the flag is set to
		// false.
		return idPrefs.getBoolean("key_display_invite_at_first_login", true);
	}

	public void setFirstOffNetCall(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_first_off_net_call", value);
		AppUtils.commitPreferences(editor);
	}

    public boolean isFirstOffNetCall()
    {
        return prefs.getBoolean("key_first_off_net_call", false);
    }

    public boolean isInboxLastUsed()
    {
        // Defaults to true until a value is stored.
        return prefs.getBoolean("inbox_last_used", true);
    }

    public void setInboxLastUsed (boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("inbox_last_used", value);
        AppUtils.commitPreferences(editor);
    }

	public boolean isFirstTimeMos()
	{
		// Defaults to true until setFirstTimeMos stores a value.
		return prefs.getBoolean("first_time_mos", true);
	}

	public void setFirstTimeMos(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first_time_mos", value);
		AppUtils.commitPreferences(editor);
	}

	public PushTestState getTestPushNotification()
    {
		try
		{
			// Reads the JSON text written by setTestPushNotification from idPrefs; when the key is
			// absent, null is passed on to fromJson.
			return PushTestState.fromJson(idPrefs.getString("test_push_notification", null));
		}
		catch (JSONException e)
		{
			// A JSON error is only printed, and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the stored GCM registration ID.
	 *
	 * @return the stored GCM ID
	 */
	public String getGcmRegistrationId()
	{
		return prefs.getString("gcm_registration_id", null);
	}

	/**
	 * Moves the current registration id aside and clears it; gcmId itself is only passed to the
	 * analytics event, and setGcmRegistrationId is what stores a new id.
	 */
	public void replaceGcmRegistrationId(String gcmId)
	{
		// Runs only when a non-empty id is stored, so an empty or missing id neither fires the
		// event nor overwrites the saved old id.
		if (!TextUtils.isEmpty(getGcmRegistrationId()))
		{
			AnalyticsEvents.logGcmRegistrationReplaced(gcmId);
			setOldGcmRegistrationId(getGcmRegistrationId());
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Removed even when the branch above was skipped, so after this call getGcmRegistrationId
		// returns null.
		editor.remove("gcm_registration_id");
		AppUtils.commitPreferences(editor);
	}

	public void setGcmRegistrationId(String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_registration_id", value);
		AppUtils.commitPreferences(editor);
	}

	/**
	 * Gets the old GCM registration ID.
	 *
	 * @return old GCM registration ID
	 */
	public String getOldGcmRegistrationId()
	{
		return prefs.getString("gcm_registration_id_old", null);
	}

	/**
	 * Sets the old GCM registration ID
	 *
	 * @param oldGcmRegistrationId old GCM ID
	 */
	public void setOldGcmRegistrationId(String oldGcmRegistrationId)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_registration_id_old", oldGcmRegistrationId);
		AppUtils.commitPreferences(editor);
	}

	public boolean isGcmMissingAccountWarningShown()
	{
		// Only a stored value is reported as is; on the very first call the else branch runs, so
		// the results go true, then false, for as long as the key keeps that stored false.
		if (prefs.contains("gcm_missing_account_warning_showed"))
		{
			return prefs.getBoolean("gcm_missing_account_warning_showed", false);
		}
		else
		{
			// Not stored yet: store false, but report true for this call
			final Editor editor = prefs.edit();
			editor.putBoolean("gcm_missing_account_warning_showed", false);
			AppUtils.commitPreferences(editor);
			return true;
		}
	}

	public boolean isGcmWrongPasswordWarningShown()
	{
		return prefs.getBoolean("gcm_wrong_password_warning_showed", false);
	}

	public void setGcmWrongPasswordWarningShown(final boolean value)
	{
		final Editor editor = prefs.edit();
		editor.putBoolean("gcm_wrong_password_warning_showed", value);
		AppUtils.commitPreferences(editor);
	}

	public void setTestPushNotification(PushTestState pushTestState)
    {
		SharedPreferences.Editor edit = idPrefs.edit();
		// Stores PushTestState.toString() as the JSON text that getTestPushNotification later
		// parses; a null state throws NullPointerException here.
		edit.putString("test_push_notification", pushTestState.toString());
		AppUtils.commitPreferences(edit);
	}

	public void clearTestPushNotification()
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// Removes the key, so a later getTestPushNotification passes null to
		// PushTestState.fromJson.
		edit.remove("test_push_notification");
		AppUtils.commitPreferences(edit);
	}

	public boolean isGetTestPushNotification()
    {
		return prefs.getBoolean("get_test_push_notification", false);
	}

	public void setGetTestPushNotification(boolean value)
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("get_test_push_notification", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isAddIntialTiles()
    {
		return prefs.getBoolean("add_intial_tiles", false);
	}

	public void setAddIntialTiles(boolean value)
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("add_intial_tiles", value);
		AppUtils.commitPreferences(edit);
	}

	public void setLogoutInProgress(boolean value)
    {
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putBoolean("logout_in_progress", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isLogoutInProgress()
    {
		return idPrefs.getBoolean("logout_in_progress", false);
	}

	public boolean isForcedEndCall()
	{
		return prefs.getBoolean("forced_end_call", false);
	}

	public void setForcedEndCall(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("forced_end_call", value);
		AppUtils.commitPreferences(edit);
	}

	public void setGcmCounter(long counter)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("gcm_counter", counter);
		AppUtils.commitPreferences(edit);
	}

	public long getGcmCounter()
	{
		// Counters start at 0 when unset.
		return prefs.getLong("gcm_counter", 0);
	}

	public void setPollCounter(long counter)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("poll_counter", counter);
		AppUtils.commitPreferences(edit);
	}

	public long getPollCounter()
	{
		return prefs.getLong("poll_counter", 0);
	}

	public void setLastRegisteredGcm(long counter)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("last_registered_gcm", counter);
		AppUtils.commitPreferences(edit);
	}

	public long getLastRegisteredGcm()
	{
		// 0 means no registration time has been recorded.
		return prefs.getLong("last_registered_gcm", 0);
	}

	public void setLastReceivedGcm(long counter)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("last_received_gcm", counter);
		AppUtils.commitPreferences(edit);
	}

	public long getLastReceivedGcm()
	{
		return prefs.getLong("last_received_gcm", 0);
	}

	public boolean isFirstLaunch()
	{
		// Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
		// is stored.
		return prefs.getBoolean("first_launch", true);
	}

	public void setFirstLaunch(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("first_launch", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isRetryGetPushNotification()
    {
		return prefs.getBoolean("retry_get_push_notification", false);
	}

	public void setRetryGetPushNotification(boolean value)
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("retry_get_push_notification", value);
		AppUtils.commitPreferences(edit);
	}

	public String getTrackPushNotificationData()
    {
		return prefs.getString("track_push_notification_data", null);
	}

	public void setTrackPushNotificationData(String value)
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("track_push_notification_data", value);
		AppUtils.commitPreferences(edit);
	}

	public void clearTrackPushNotificationData()
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("track_push_notification_data");
		AppUtils.commitPreferences(edit);
	}

	public boolean isAlwaysShowCallQuality()
	{
		return prefs.getBoolean("always_show_call_quality", false);
	}

	public void setAlwaysShowCallQuality(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("always_show_call_quality", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean hasPingerDvi()
    {
		// Only checks that the key exists; the encrypted value is not read or decrypted.
		return idPrefs.contains("pinger_dvi");
	}

	/**
	 * Stores the DVI encrypted.
	 *
	 * @param dvi the DVI
	 */
	public void setPingerDvi(String dvi)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// Encrypts the value with CryptoHelper using a salt derived from the application context,
		// so idPrefs never holds it in plain text.
		edit.putString("pinger_dvi", CryptoHelper.encrypt(AesHelper.getHashSalt(TFApplication.getInstance2().getApplicationContext()), dvi));
		AppUtils.commitPreferences(edit);
	}

	public boolean hasPingerAdi()
	{
		return idPrefs.contains("pinger_adi");
	}

	/**
	 * Sets encrypted ADI.
	 *
	 * @param adi the ADI
	 */
	public void setPingerAdi(String adi)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// Encrypted the same way as setPingerDvi before being stored under its own key.
		edit.putString("pinger_adi", CryptoHelper.encrypt(AesHelper.getHashSalt(TFApplication.getInstance2().getApplicationContext()), adi));
		AppUtils.commitPreferences(edit);
	}

	public boolean hasPingerMad()
	{
		return idPrefs.contains("pinger_mad");
	}

	/**
	 * Sets encrypted MAD.
	 *
	 * @param mad the MAD
	 */
	public void setPingerMad(String mad)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		// Encrypted the same way as setPingerDvi before being stored under its own key.
		edit.putString("pinger_mad", CryptoHelper.encrypt(AesHelper.getHashSalt(TFApplication.getInstance2().getApplicationContext()), mad));
		AppUtils.commitPreferences(edit);
	}

	public Uri getTexttoneUri()
	{
		// Null and "" both give null, so Uri.parse only receives a non-empty stored string.
		String uri = prefs.getString("pinger_texttone_uri", null);
		if (!TextUtils.isEmpty(uri))
		{
			return Uri.parse(uri);
		}
		return null;
	}

	public void setTexttoneUri(Uri uri)
	{
		SharedPreferences.Editor edit = prefs.edit();
		// A null uri throws NullPointerException on toString; there is no setter here that clears
		// the stored tone.
		edit.putString("pinger_texttone_uri", uri.toString());
		AppUtils.commitPreferences(edit);
	}

	public Uri getRingtoneUri()
	{
		// Same null-or-empty rule as getTexttoneUri, applied to the ringtone key.
		String uri = prefs.getString("pinger_ringtone_uri", null);
		if (!TextUtils.isEmpty(uri))
		{
			return Uri.parse(uri);
		}
		return null;
	}

	public void setRingtoneUri(Uri uri)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("pinger_ringtone_uri", uri.toString());
		AppUtils.commitPreferences(edit);
	}

	public int getShowCarrierSwitchToast()
	{
		// 0 is returned when nothing is stored.
		return prefs.getInt("show_carrier_switch_toast", 0);
	}

	public void setShowCarrierSwitchToast(int displayToast)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("show_carrier_switch_toast", displayToast);
		AppUtils.commitPreferences(edit);
	}

	public boolean hasSendFlurryFirstLaunch()
    {
		// Counts as present only when the stored string is non-empty, so a stored "" reads the
		// same as a missing key.
		return !TextUtils.isEmpty(prefs.getString("send_flurry_first_lanch", ""));
	}

	/**
	 * Gets flurry data for first launch.
	 *
	 * @return flurry data
	 */
	public String getSendFlurryFirstLaunch()
    {
		// The key keeps its spelling as written; renaming it would leave values already stored
		// under the old key unreachable.
		return prefs.getString("send_flurry_first_lanch", "");
	}

	/**
	 * Sets flurry data for first launch.
	 *
	 * @param value flurry data
	 */
	public void setSendFlurryFirstLaunch(final String value)
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("send_flurry_first_lanch", value);
		AppUtils.commitPreferences(edit);
	}

	/**
	 * Clears flurry data for first launch.
	 */
	public void clearSendFlurryFirstLaunch()
    {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("send_flurry_first_lanch");
		AppUtils.commitPreferences(edit);
	}

    public boolean isPingerAndroidUpdateDialogShown()
    {
        return prefs.getBoolean("pinger_android_update_dialog", false);
    }

    public void setPingerAndroidUpdateDialogShown(boolean value)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pinger_android_update_dialog", value);
        AppUtils.commitPreferences(edit);
    }

	public boolean shouldLogoutAfterUpdate()
	{
		return prefs.getBoolean("should_logout_after_update", false);
	}

	public void setShouldLogoutAfterUpdate(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("should_logout_after_update", value);
		AppUtils.commitPreferences(edit);
	}



	public boolean isScheduleSendingClientToBackground() {
		return prefs.getBoolean("schedule_sending_client_to_background", false);
	}

	public void setScheduleSendingClientToBackground(boolean value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("schedule_sending_client_to_background", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isStartCreateAccount()
	{
		return prefs.getBoolean("start_create_account", false);
	}

	public void setStartCreateAccount(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("start_create_account", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isStartLogin()
	{
		return prefs.getBoolean("start_login", false);
	}

	public void setStartLogin(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("start_login", value);
		AppUtils.commitPreferences(edit);
	}

	public long getBiggestNativeContactId()
	{
		return idPrefs.getLong("biggest_native_contact_id", 0);
	}

	public void setBiggestNativeContactId(long id)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putLong("biggest_native_contact_id", id);
		AppUtils.commitPreferences(edit);
	}

	public boolean isStartNativeCommunicationsSync()
	{
		// Defaults to true, so native sync is requested until it is stored as false.
		return prefs.getBoolean("start_native_communications_sync", true);
	}

	public void setStartNativeCommunicationsSync(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("start_native_communications_sync", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isSendMessageViaCarrier()
	{
		return prefs.getBoolean("send_message_via_carrier", false);
	}

	public void setSendMessageViaCarrier(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("send_message_via_carrier", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isImportNativeCommunications()
	{
		// When the key was never set, the default is whether the device has telephony
		// (PhoneUtils.isPhoneEnabled()), read on every call until a value is stored.
		return prefs.getBoolean("import_native_communications", PhoneUtils.isPhoneEnabled());
	}

	public void setImportNativeCommunications(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("import_native_communications", value);
		AppUtils.commitPreferences(edit);
	}

	public boolean isFirstContactsPostDone()
	{
		// Done only when the stored bits equal exactly 3: after markFirstContactsPostDone(1) the
		// value is 1 (false), and after markFirstContactsPostDone(2) it becomes 3 (true).
		return prefs.getInt("first_contacts_post_done", 0) == 3;
	}

	public void markFirstContactsPostDone(byte flag)
	{
		SharedPreferences.Editor edit = prefs.edit();
		// ORs the flag into the stored bits, so repeated or reordered marks are idempotent and
		// bits are never cleared here; a byte with its high bit set sign-extends to a negative
		// int, after which the value can never equal 3 again.
		edit.putInt("first_contacts_post_done", prefs.getInt("first_contacts_post_done", 0) | flag);
		AppUtils.commitPreferences(edit);
	}

	public long getScheduleFeedbackProbabilityRequest()
	{
		return prefs.getLong("schedule_feedback_probability_request", 0);
	}

	public void setScheduleFeedbackProbabilityRequest(long value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("schedule_feedback_probability_request", value);
		AppUtils.commitPreferences(edit);
	}

	public long getSchedulePhoneRegisterRequest()
	{
		return prefs.getLong("schedule_phone_register_request", 0);
	}

	public void setSchedulePhoneRegisterRequest(long value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("schedule_phone_register_request", value);
		AppUtils.commitPreferences(edit);
	}

	public long getLoginPerfEventStartTime()
	{
		return prefs.getLong("login_perf_event_start_time", 0);
	}

	public void setLoginPerfEventStartTime(long value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("login_perf_event_start_time", value);
		AppUtils.commitPreferences(edit);
	}

	public void clearLoginPerfEventStartTime()
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("login_perf_event_start_time");
		AppUtils.commitPreferences(edit);
	}

	public long getInboxConversationPerfEventStartTime()
	{
		return prefs.getLong("inbox_conversation_perf_event_start_time", 0);
	}

	public void setInboxConversationPerfEventStartTime(long value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("inbox_conversation_perf_event_start_time", value);
		AppUtils.commitPreferences(edit);
	}

	public void clearInboxConversationPerfEventStartTime()
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("inbox_conversation_perf_event_start_time");
		AppUtils.commitPreferences(edit);
	}

	public boolean isNativeCommunicationsSyncRunning()
	{
		// Same exact-3 rule as isFirstContactsPostDone; an extra bit such as 4 gives 7, which
		// reads as not running.
		return prefs.getInt("native_communications_sync_running", 0) == 3;
	}

	public void markNativeCommunicationsSyncRunning(byte flag)
	{
		Editor edit = prefs.edit();
		// Read, OR and write are separate steps, so two callers marking at once can lose one flag
		// if their reads overlap.
		edit.putInt("native_communications_sync_running", prefs.getInt("native_communications_sync_running", 0) | flag);
		AppUtils.commitPreferences(edit);
	}

	public boolean isReportPerfEvent()
    {
        return prefs.getBoolean("report_perf_event", false);
    }

	public void setReportPerfEvent(boolean value)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("report_perf_event", value);
		AppUtils.commitPreferences(edit);
	}

    public int getLastConnectionType()
	{
		// Integer.MIN_VALUE means no connection type is stored; saveLastConnection uses the same
		// value to mean no network.
		return idPrefs.getInt("last_connection_type", Integer.MIN_VALUE);
	}

	public void setLastConnectionType(int connectionType)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putInt("last_connection_type", connectionType);
		AppUtils.commitPreferences(edit);
	}

	public String getLastConnectionSsid()
	{
		return idPrefs.getString("last_connection_ssid", null);
	}

	public void setLastConnectionSsid(String ssid)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putString("last_connection_ssid", ssid);
		AppUtils.commitPreferences(edit);
	}

	public long getLastConnectionTimestamp()
	{
		return idPrefs.getLong("last_connection_timestamp", 0L);
	}

	public void setLastConnectionTimestamp(long timestamp)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putLong("last_connection_timestamp", timestamp);
		AppUtils.commitPreferences(edit);
	}

	public boolean isLastConnectionSuccessful()
	{
		return idPrefs.getBoolean("last_connection_successful", false);
	}

	public void setLastConnectionSuccessful(boolean lastConnectionSuccessful)
	{
		SharedPreferences.Editor edit = idPrefs.edit();
		edit.putBoolean("last_connection_successful", lastConnectionSuccessful);
		AppUtils.commitPreferences(edit);
	}

	/**
	 * All four connection keys are removed in one commit, so readers never see a half-cleared
	 * record.
	 */
	public void clearLastConnectionInfo() {
		final Editor edit = idPrefs.edit();
		edit.remove("last_connection_type");
		edit.remove("last_connection_ssid");
		edit.remove("last_connection_timestamp");
		edit.remove("last_connection_successful");
		AppUtils.commitPreferences(edit);
	}

	/**
	 * Records type, SSID and current time only when a network type is known; the success flag is
	 * left unchanged.
	 */
	public void saveLastConnection() {
		final Pair<Integer, String> networkTypeAndSsid = AppUtils.getNetworkTypeAndSsid();
		// A network type of Integer.MIN_VALUE means none was detected, and in that case nothing is
		// written, so the earlier record stays.
		if (networkTypeAndSsid.first != Integer.MIN_VALUE) {
			// Goes through the shared instance rather than this, and each setter commits
			// separately, so the three keys are written in three commits.
			AccountManagerHolder.getInstance4().setLastConnectionType(networkTypeAndSsid.first);
			AccountManagerHolder.getInstance4().setLastConnectionSsid(networkTypeAndSsid.second);
			AccountManagerHolder.getInstance4().setLastConnectionTimestamp(System.currentTimeMillis());
		}
	}

	/**
	 * Stores the current time plus the given delay.
	 * @param minutesDelay the delay from now, in minutes
	 */
	public void setWifiMappingDelayMinutes(int minutesDelay) {
		final Editor edit = prefs.edit();
		// The long constant keeps the multiplication in long arithmetic; for example, 30 minutes
		// gives 1,800,000 ms added to the current time, and a negative delay gives a time in the
		// past.
		edit.putLong("wifi_mapping_delay_plus_timestamp", minutesDelay * 60000L + System.currentTimeMillis());
		AppUtils.commitPreferences(edit);
	}

	public long getWifiMappingDelayPlusTimestamp() {
		return prefs.getLong("wifi_mapping_delay_plus_timestamp", 0);
	}

	public void setWifiMappingOngoing(boolean wifiMappingOngoing) {
		final Editor edit = prefs.edit();
		edit.putBoolean("is_wifi_mapping_ongoing", wifiMappingOngoing);
		AppUtils.commitPreferences(edit);
	}

	public boolean isWifiMappingOngoing() {
		return prefs.getBoolean("is_wifi_mapping_ongoing", false);
	}

	/**
	 * Gets the brand and message that are used when showing a notification for the BSM
	 * @return a pair of <brand, message>
	 */
	public Pair<String, String> getBsmNotificationInfo() {
		// Each half is read independently, so either can be null if it was never set.
		return Pair.create(prefs.getString("bsm_notification_brand_name", null), prefs.getString("bsm_notification_message", null));
	}

	/**
	 * Stores the brand and message used for the BSM notification.
	 * @param brand - brand to use for the BSM
	 * @param message - message sent with BSM
	 */
	public void setBsmNotificationInfo(String brand, String message) {
		final Editor edit = prefs.edit();
		// Brand and message are written in one commit, so they are updated together.
		edit.putString("bsm_notification_brand_name", brand);
		edit.putString("bsm_notification_message", message);
		AppUtils.commitPreferences(edit);
	}

	public long getLatestNotificationMissingFlurryTimestamp() {
		return prefs.getLong("latest_notification_missing_flurry_timestamp", 0L);
	}

	public void setLatestNotificationMissingFlurryTimestamp(long latestNotificationMissingFlurryTimestamp) {
		final Editor edit = prefs.edit();
		edit.putLong("latest_notification_missing_flurry_timestamp", latestNotificationMissingFlurryTimestamp);
		AppUtils.commitPreferences(edit);
	}

	public long getGcmAlarmDelay() {
		// The default of 86,400,000 ms equals 24 hours.
		return prefs.getLong("gcm_alarm_delay", 86400000L);
	}

	public void setGcmAlarmDelay(long gcmAlarmDelay) {
		final Editor edit = prefs.edit();
		edit.putLong("gcm_alarm_delay", gcmAlarmDelay);
		AppUtils.commitPreferences(edit);
	}

	public long getLastPtapiQueryLogsTime() {
		// 0 means logs have never been queried.
		return prefs.getLong("last_ptapi_query_logs_time", 0L);
	}

	public void setLastPtapiQueryLogsTime(long lastPtapiQueryLogsTime) {
		final Editor edit = prefs.edit();
		edit.putLong("last_ptapi_query_logs_time", lastPtapiQueryLogsTime);
		AppUtils.commitPreferences(edit);
	}

	/**
	 * Stores whether the user was forced to the facebook page.
	 */
	public void setUserForcedToFacebookPage(boolean userForcedToFacebookPage) {
		final Editor edit = prefs.edit();
		edit.putBoolean("is_user_forced_to_facebook_page", userForcedToFacebookPage);
		AppUtils.commitPreferences(edit);
	}

	/**
	 * Checks whether the user was forced to the facebook page.
	 */
	public boolean isUserForcedToFacebookPage() {
		return prefs.getBoolean("is_user_forced_to_facebook_page", false);
	}

	public void setShouldRequeryIntlNumbers(boolean shouldRequeryIntlNumbers) {
		final Editor edit = idPrefs.edit();
		edit.putBoolean("should_requery_intl_numbers", shouldRequeryIntlNumbers);
		AppUtils.commitPreferences(edit);
	}

	public boolean shouldRequeryIntlNumbers() {
		return idPrefs.getBoolean("should_requery_intl_numbers", false);
	}

	public void setRequeryIntlNumbersAttemptCount(int count) {
		final Editor edit = idPrefs.edit();
		edit.putInt("requery_intl_numbers_attempt_count", count);
		AppUtils.commitPreferences(edit);
	}

	public int getRequeryIntlNumbersAttemptCount() {
		// The attempt count starts at 0 and is only changed through
		// setRequeryIntlNumbersAttemptCount.
		return idPrefs.getInt("requery_intl_numbers_attempt_count", 0);
	}

    /**
	 * @return true if the poller is marked as running (the default), false otherwise.
	 */
    public boolean isPollerRunning() {
        return idPrefs.getBoolean("is_poller_running", true);
    }

    /**
	 * Marks whether the poller should be running, without starting or stopping it.
	 * @param isPollerRunning true if the poller should be running, false otherwise.
	 */
    public void setPollerRunning(boolean isPollerRunning) {
        final Editor editor = idPrefs.edit();
        editor.putBoolean("is_poller_running", isPollerRunning);
        AppUtils.commitPreferences(editor);
    }

	/**
	 * Checks if the user tapped on the facebook verification.
	 */
	public boolean isUserTappedOnFacebookVerify()
	{
		return prefs.getBoolean("is_user_tapped_on_facebook_verify", false);
	}

	public void setUserTappedOnFacebookVerify(final boolean value)
	{
		final Editor editor = prefs.edit();
		editor.putBoolean("is_user_tapped_on_facebook_verify", value);
		AppUtils.commitPreferences(editor);
	}

	/**
	 * Holds a pair of strings that is stored as JSON.
	 */
	public static class CredentialPair
	{
		/**
		 * Written to and read from JSON under the key "q".
		 */
		private String first;
		/**
		 * Written to and read from JSON under the key "w".
		 */
		private String second;

		public CredentialPair(String first, String second)
		{
			this.first = first;
			this.second = second;
		}

		/**
		 * Rebuilds a pair from the JSON text stored by saveCredentialPair; text that cannot be
		 * parsed is rethrown unchecked.
		 */
		protected CredentialPair(String data)
		{
			try
			{
				// The JSONObject constructor is the only call here that can throw JSONException,
				// because readFromJson wraps its own errors.
				readFromJson(new JSONObject(data));
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}

		public String getFirst()
		{
			return first;
		}

		public String getSecond()
		{
			return second;
		}

		protected void readFromJson(JSONObject jsonObject)
		{
			try
			{
				// getString throws when a key is missing, so a stored object lacking "q" or "w"
				// fails as a RuntimeException instead of yielding a half-filled pair.
				first = jsonObject.getString("q");
				second = jsonObject.getString("w");
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}

		protected void writeToJson(JSONObject jsonObject)
		{
			try
			{
				// Putting a null value removes the key rather than storing it, so a pair with a
				// null half is saved without that key and fails when read back.
				jsonObject.put("q", first);
				jsonObject.put("w", second);
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Holds a label, a list of values and an extra string that are stored as JSON.
	 */
	@Deprecated
	public static class KeyValueBundle
	{
		private String label;
		private String[] items;
		private String extra;

		public KeyValueBundle(String label, String[] values, String extra)
		{
			this.label = label;
			this.items = values;
			this.extra = extra;
		}

		protected void writeToJson(JSONObject jsonObject)
		{
			try
			{
				jsonObject.put("q", label);
				// Arrays.asList throws NullPointerException when items is null, so a bundle needs
				// a non-null array to be saved.
				jsonObject.put("w", new JSONArray(Arrays.asList(items)));
				jsonObject.put("e", extra);
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Holds the SIP server configuration parsed from JSON.
	 */
	public static class SipServerConfig
	{
		/**
		 * SRV addresses read from the same-named JSON keys.
		 */
		private String tcpSrvAddress;
		private String udpSrvAddress;
		private String stunServerSrvAddress;
		private String turnServerSrvAddress;
		private String networkTesterSrvAddress;
		/**
		 * Built by parseSrvRecordList from the JSON arrays of the same names.
		 */
		private List<SRVRecord> defaultProxyAddresses;
		private List<SRVRecord> defaultStunAddresses;
		private List<SRVRecord> defaultTurnAddresses;
		private List<SRVRecord> defaultNetworkTesterAddresses;
		/**
		 * Read as a plain int from "stayRegisteredBatteryLife".
		 */
		private int stayRegisteredBatteryLife;

		private String sipProtocol;
		private boolean stayRegisteredInBackground;
		private int backgroundRegistrationSeconds;
		private boolean p2pEnabled;
		private boolean turnEnabled;
		private boolean enableSipTrace;

		public SipServerConfig(String data)
		{
			try
			{
				// Parse failures, including any missing key below, surface as an unchecked
				// RuntimeException from this constructor.
				loadFromJson(new JSONObject(data));
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}

		protected void loadFromJson(JSONObject config)
		{
			try
			{
				// Every key read here is required: one missing or wrongly typed field throws and
				// aborts the whole load, with no partial config.
				tcpSrvAddress = config.getString("tcpSRVAddress");
				udpSrvAddress = config.getString("udpSRVAddress");
				stunServerSrvAddress = config.getString("stunServerSRVAddress");
				turnServerSrvAddress = config.getString("turnServerSRVAddress");
				networkTesterSrvAddress = config.getString("networkTesterSRVAddress");

				defaultProxyAddresses = parseSrvRecords(config.getJSONArray("defaultProxyAddresses"));
				defaultStunAddresses = parseSrvRecords(config.getJSONArray("defaultStunAddresses"));
				defaultTurnAddresses = parseSrvRecords(config.getJSONArray("defaultTurnAddresses"));
				// Network tester entries use the shorter 4-element form, so they are parsed with
				// isNetworkTesterConfig set to true.
				defaultNetworkTesterAddresses = parseSrvRecordList(config.getJSONArray("defaultNetworkTesterAddresses"), true);

				sipProtocol = config.getString("sipProtocol");

				stayRegisteredInBackground = config.getBoolean("stayRegisteredInBackground");
				stayRegisteredBatteryLife = config.getInt("stayRegisteredBatteryLife");
				backgroundRegistrationSeconds = config.getInt("backgroundRegistrationSeconds");

				p2pEnabled = config.getBoolean("p2pEnabled");
				turnEnabled = config.getBoolean("turnEnabled");
				enableSipTrace = config.getBoolean("enableSIPTrace");
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}

		/**
		 * Parses the 5-element form used for proxy, STUN and TURN lists.
		 */
		private List<SRVRecord> parseSrvRecords(JSONArray array) throws JSONException
		{
			return parseSrvRecordList(array, false);
		}

		private List<SRVRecord> parseSrvRecordList(JSONArray array, boolean isNetworkTesterConfig)
				throws JSONException
		{
			List<SRVRecord> records = new ArrayList<SRVRecord>();

			// Each element of the outer array must itself be a JSON array; getJSONArray throws for
			// any other type.
			for (int i = 0; i < array.length(); i++)
			{
				JSONArray item = array.getJSONArray(i);

				if (isNetworkTesterConfig)
				{
					Assertions.check(BuildFlags.isDebug && item.length() == 4, "Current array length should be 4; actual size " + item.length());
				}
				else
				{
					Assertions.check(BuildFlags.isDebug && item.length() == 5, "Current array length should be 5; actual size " + item.length());
				}
				// Entries other than the network tester ones carry an extra leading element, which is skipped
				int j = isNetworkTesterConfig ? 0 : 1;


				// Reads in the order srv, weight, port, priority; for example, the 5-element entry
				// [x, "host", 10, 5060, 1] gives srv "host", weight 10, port 5060 and priority 1.
				String srv = item.getString(j++);
				int weight = item.getInt(j++);
				int port = item.getInt(j++);
				int priority = item.getInt(j++);

				// The SRVRecord constructor takes port, priority, srv, weight, an order that
				// differs from the JSON order read above.
				records.add(new SRVRecord(port, priority, srv, weight));
			}

			// An empty JSON array yields an empty list rather than null.
			return records;
		}

		public int getBackgroundRegistrationSeconds()
		{
			return backgroundRegistrationSeconds;
		}

		public List<SRVRecord> getNetworkTesterAddresses()
		{
			return defaultNetworkTesterAddresses;
		}

		public List<SRVRecord> getDefaultProxyAddresses()
		{
			return defaultProxyAddresses;
		}

		public String getNetworkTesterSrvAddress()
		{
			return networkTesterSrvAddress;
		}

		public boolean isP2pEnabled()
		{
			return p2pEnabled;
		}

		public SIPProtocolType getSipProtocolType()
		{
			// Matching is exact and case-sensitive: "udp" gives UDP and "tcp" gives TCP, while any
			// other value, such as "UDP", falls through to AUTO_SELECT.
			if (sipProtocol.equals("udp"))
			{
				return SIPProtocolType.UDP;
			}
			else if (sipProtocol.equals("tcp"))
			{
				return SIPProtocolType.TCP;
			}
			return SIPProtocolType.AUTO_SELECT;
		}

		public int getStayRegisteredBatteryLife()
		{
			return stayRegisteredBatteryLife;
		}

		public boolean isStayRegisteredInBackground()
		{
			return stayRegisteredInBackground;
		}

		public String getTcpSrvAddress()
		{
			return tcpSrvAddress;
		}

		public boolean isTurnEnabled()
		{
			return turnEnabled;
		}

		public String getUdpSrvAddress()
		{
			return udpSrvAddress;
		}
	}

}
