package com.galvidex.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.configuration.CodecSettings;
import com.galvidex.voice.configuration.SIPProtocolConfiguration;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.exceptions.CreateSoftphoneFailedException;
import com.galvidex.voice.exceptions.DialDTMFException;
import com.galvidex.voice.exceptions.HoldCallException;
import com.galvidex.voice.exceptions.PlaceCallFailedCallInProgressException;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.exceptions.RenewRegistrationException;
import com.galvidex.voice.exceptions.SendDTMFException;
import com.galvidex.voice.exceptions.SettingsParseException;
import com.galvidex.voice.exceptions.UnregisterException;
import com.galvidex.voice.library.BatteryMonitor;
import com.galvidex.voice.library.Call;
import com.galvidex.voice.library.ConfigurationSettings;
import com.galvidex.voice.library.CpuFeatures;
import com.galvidex.voice.library.Library;
import com.galvidex.voice.library.NetworkReachability;
import com.galvidex.voice.library.Softphone;
import com.galvidex.voice.system.AudioController;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.Codec;
import com.galvidex.voice.system.CpuArchitecture;
import com.galvidex.voice.system.DeviceCompatibility;
import com.galvidex.voice.system.DeviceSettings;
import com.galvidex.voice.system.DeviceSettingsProvider;
import com.galvidex.voice.system.IlbcCpuTest;
import com.galvidex.voice.system.PTAPIPreferenceManager;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPLogger;
import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;
import com.galvidex.voice.system.ScheduledTaskRunner;
import com.galvidex.voice.system.SettingsServerQueryTask;
import com.galvidex.voice.system.VersionInfo;
import com.galvidex.voice.system.WakeLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.JSONException;

/**
 * This is the main class from which most interactions with the SDK are done.
 * This is typically the only object that an application using the SDK will have to instantiate.
 * Some events are reported back through the PTAPISoftphoneDelegate interface
 *
 */
public final class PTAPISoftphone extends PTAPISoftphoneBase implements DTMFPlayer, IBatteryStateReceiver, SoftphoneObserver {

    private final ScheduledTaskRunner mScheduledTaskRunner;

    private static final String SERVER_SETTINGS_URL_PATH = "/voiceSettingOverrides";
    private static final String SERVER_SETTINGS_URL_PROTOCOL = "https://";

    /**
     * This is the delay before the scheduled settings server query, 5000 ms.
     */
    private static final int QUERY_START_OFFSET_MS = 5 * 1000;

    private static final int DEFAULT_TONE_DURATION_MSECS = 250;
    private static final int DEFAULT_INTERVAL_BETWEEN_TONE_MSECS = 100;

    private static final String PTAPI_PRIVATE_SRV_CACHE_FILE_NAME = "SrvRecordCache";

    /**
     * This is null until registerWithSIPAccountInfo creates the softphone, and again after
     * destroy.
     */
    private Softphone PTAPIPhoneWrapper;
    private final VersionInfo mVersionInfo;
    private final DeviceSettings mDeviceSettings;
    private final CpuArchitecture mCpuArchitecture;
    private final ConfigurationSettings mConfigurationSettings;
    private final PTAPILogger mLogger;
    private final SIPLogger mSipLogger;
    private final AudioController mAudioController;
    private final String mRInstance;
    private final String mQuerySettingsServer;
    private final PTAPICallFactory mCallFactory;
    /**
     * This is not final because obtainDeviceSettings assigns it, and it is reassigned each time
     * settings are reloaded.
     */
    private DeviceCompatibility mDeviceCompatibility;
    private final PTAPICallSet mCallSet;
    /**
     * This is replaced on every re-registration so it follows the current device settings.
     */
    private WakeLock mWakeLock;
    private final NetworkReachability mNetworkReachability;
    private final BatteryMonitor mBatteryMonitor;
    private final PTAPISoftphoneDelegate mPTAPISoftphoneDelegate;

    /**
     * Constructor for SIP Softphone
     *
     * @param context SIP Softphone context
     * @param observer SIP Softphone delegate
     * @param taskRunner Interface for classes which run tasks on a single thread
     * @param sipAccountInfo Account info (SIP URI and password)
     * @param userAgent Full user agent query parameter to dynamic configuration service
     * @param dynamicConfigurationSettings Configuration settings
     * @param dynamicConfigurationServer Dynamic config server name
     * @throws com.galvidex.voice.exceptions.CreateSoftphoneFailedException
     */
    @SuppressLint("NewApi")
    public PTAPISoftphone(final Context context,
                          final PTAPISoftphoneDelegate observer,
                          final ScheduledTaskRunner taskRunner,
                          final SIPAccountInfo sipAccountInfo,
                          final PTAPILogger ptapiLogger,
                          final String userAgent,
                          final String dynamicConfigurationSettings,
                          final String dynamicConfigurationServer,
                          final boolean debugSipMessages)
                                  throws CreateSoftphoneFailedException {
        super(context, sipAccountInfo);

        // Any failure during construction, including SettingsParseException from
        // obtainDeviceSettings, reaches the caller only as CreateSoftphoneFailedException.
        try {
            mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPISoftphone.class.getSimpleName() + " : " );
            mLogger.log(Level.FINEST, "PTAPIClient initializing...");

            mPTAPISoftphoneDelegate = observer;
            mVersionInfo = new VersionInfo(context);
            mScheduledTaskRunner = taskRunner;

            final ContextWrapper contextWrapper = new ContextWrapper(context);
            mSipLogger = new SIPLogger(contextWrapper);
            mQuerySettingsServer = dynamicConfigurationServer;
            // Hex of the low 64 bits of a random UUID, with no sign and no zero padding. Negative
            // longs print as unsigned, so a value of 0x1F gives "1f" and the longest result is 16
            // characters.
            final String rInstance = String.format("%x", UUID.randomUUID().getLeastSignificantBits());
            mRInstance = rInstance;

            // Static set, so it can be used without context
            SIPLogger.setInstance(mSipLogger);

            mLogger.log(Level.FINEST, "CPU Family: 0x" + Integer.toHexString(CpuFeatures.getCpuFamily()) +
                                       " features 0x" + Integer.toHexString(CpuFeatures.getCpuFeatures()));


            mCpuArchitecture = (CpuFeatures.hasNeon() ? CpuArchitecture.ARM_WITH_NEON : CpuArchitecture.ARM_DEFAULT);

            mLogger.log(Level.FINEST, "PTAPIClient has NEON CPU support = " + Boolean.toString(CpuFeatures.hasNeon()));

            mLogger.log(Level.FINEST, "Version: " + mVersionInfo.getVersionName() +
                                      " APK build date: " + mVersionInfo.getApkBuildDate());

            mSipLogger.writeLogAsync("CPU Family: 0x" + Integer.toHexString(CpuFeatures.getCpuFamily()) +
                                             " features 0x" + Integer.toHexString(CpuFeatures.getCpuFeatures()) + "\n");

            mSipLogger.writeLogAsync("Version: " + mVersionInfo.getVersionName() +
                                             " APK build date: " + mVersionInfo.getApkBuildDate() + "\n");

            PTAPIPreferenceManager.getInstance(context).hasPreferenceUpdateBeenDoneOnce(mContext);

            // obtainDeviceSettings must run after mScheduledTaskRunner, mSipLogger and the
            // inherited account info are set, because it schedules the settings query with them.
            // It also assigns mDeviceCompatibility as a side effect, and Library.createClient
            // below reads that field.
            mDeviceSettings = obtainDeviceSettings(dynamicConfigurationServer);
            DeviceSettingsProvider.set(mDeviceSettings);
            mConfigurationSettings = new ConfigurationSettings(context);

            mAudioController = new AudioController(mContext, mDeviceSettings);

            mSipLogger.writeLogAsync("Settings overrides: " + mDeviceSettings.getAsJsonString(true) + "\n");

            mCallSet = new PTAPICallSet();
            mCallFactory = new PTAPICallFactory(this, mScheduledTaskRunner, mPTAPISoftphoneDelegate);
            mWakeLock = new WakeLock(mDeviceSettings, context);
            // Forbidding the lowest-cost codec is what allows high-complexity codecs.
            final boolean allowHighComplexityCodec = (!mDeviceSettings.useLowestCostCodec());
            final boolean preferLowBitRateCodecs = (mDeviceSettings.useLowBitRateCodecs());

            mLogger.log(Level.FINEST,
                        "Allow High Complexity Codec: " +
                                allowHighComplexityCodec);

            mLogger.log(Level.FINEST,
                        "Prefer Low Bit Rate Codecs: " +
                                preferLowBitRateCodecs);

            final CodecSettings codecSettings = new CodecSettings(Codec.AUTO_SELECT,
                                                                  allowHighComplexityCodec,
                                                                  preferLowBitRateCodecs);

            mBatteryMonitor = new BatteryMonitor(context, this);
            mNetworkReachability = new NetworkReachability(context);

            // Both arrays are filled from the same default SRV record vector, so they always have
            // equal length and the same records. Each protocol configuration gets its own array.
            // An empty vector yields two zero-length arrays.
            final Vector<SRVRecord> sipAccountSrvRecords = sipAccountInfo.getDefaultSRVRecords();
            final SRVRecord [] udpSrvReords = new SRVRecord[sipAccountSrvRecords.size()];
            for (int i = 0; i < sipAccountSrvRecords.size(); i++) {
                udpSrvReords[i] = sipAccountSrvRecords.get(i);
            }

            final SRVRecord [] tcpSrvReords = new SRVRecord[sipAccountSrvRecords.size()];
            for (int i = 0; i < sipAccountSrvRecords.size(); i++) {
                tcpSrvReords[i] = sipAccountSrvRecords.get(i);
            }

            final SIPProtocolConfiguration tcpProtocolConfiguration = new SIPProtocolConfiguration(sipAccountInfo.getTcpRegistrationSRVAddress(),
                                                                                                   SIPProtocolType.TCP,
                                                                                                   tcpSrvReords);

            final SIPProtocolConfiguration udpProtocolConfiguration = new SIPProtocolConfiguration(sipAccountInfo.getUdpRegistrationSRVAddress(),
                                                                                                   SIPProtocolType.UDP,
                                                                                                   udpSrvReords);


            final String qualityMonitorServerAddress = getDefaultQualityMonitorServerAddress(udpSrvReords,
                                                                                             tcpSrvReords);

            // Create our Softphone Client
            Library.createClient(context,
                                 codecSettings,
                                 mBatteryMonitor,
                                 mNetworkReachability,
                                 this,
                                 mAudioController,
                                 tcpProtocolConfiguration,
                                 udpProtocolConfiguration,
                                 sipAccountInfo.getProtocolType(),
                                 mCpuArchitecture,
                                 sipAccountInfo.getICEConfiguration(),
                                 mDeviceSettings,
                                 mSipLogger,
                                 userAgent,
                                 rInstance,
                                 mDeviceCompatibility.getDeviceType(),
                                 mVersionInfo.getVersionName(),
                                 sipAccountInfo.getXInstallId(),
                                 true,
                                 sipAccountInfo.shouldReRegisterAfterCall(),
                                 sipAccountInfo.shouldRejectIfCallInProgress(),
                                 sipAccountInfo.shouldToggleHoldOnIncomingCallConnect(),
                                 sipAccountInfo.shouldEnableKeepAlive(),
                                 sipAccountInfo.shouldPrimeRTP(),
                                 sipAccountInfo.shouldStayRegisteredInBackground(),
                                 sipAccountInfo.getStayRegisteredMinBatteryLevel(),
                                 sipAccountInfo.getMaxBackgroundRegistrationSeconds(),
                                 sipAccountInfo.getMinCallDurationSeconds(),
                                 dynamicConfigurationSettings,
                                 qualityMonitorServerAddress,
                                 sipAccountInfo.getNetworkTesterSRVAddress(),
                                 context.getFileStreamPath(PTAPI_PRIVATE_SRV_CACHE_FILE_NAME).getAbsolutePath(),
                                 debugSipMessages);

            // Audio is initialized only after the native client exists.
            mAudioController.init();

            mLogger.log(Level.FINEST, "PTAPIClient initialization complete," + Build.BRAND + "/" +
                        Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT);

        } catch (final Exception e) {
            throw new CreateSoftphoneFailedException(e);
        }
    }


    /**
     * Method to destroy this SIP Softphone instance.
     * Typically, this is called when an application that uses some instantiation of this class
     * is about to be destroyed.
     */
    @Override
    public void destroy() {
        // The softphone is torn down before the library that created it. The null-guarded getters
        // then report no softphone.
        mLogger.log(Level.FINEST, "Destroying PTAPISoftphone...");
        mConfigurationSettings.destroy();
        if (PTAPIPhoneWrapper != null) {
            PTAPIPhoneWrapper.destroy();
        }
        this.PTAPIPhoneWrapper = null;
        Library.destroy();
    }

    /**
     * Method to register this instance with a SIP Endpoint given the relevant SIP credentials
     * (essentially a SIP URL and SIP password combination).
     * @param sipAccountInfo The SIP Account information required by this client
     */
    @Override
    public void registerWithSIPAccountInfo(final SIPAccountInfo sipAccountInfo) {
        try {
            if (PTAPIPhoneWrapper != null) {
                // A second call with an equal account is a no-op only once a softphone exists. The
                // first call always registers.
                if (mSIPAccountInfo.equals(sipAccountInfo)) {
                    mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : " +
                            "Skipping re-registration since SIPAccountInfo has not changed");
                    return;
                } else {
                    mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : " +
                            "Re-registering since SIPAccountInfo has changed ...");
                }
            } else {
                mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : Registering...");
            }

            final boolean overrideEnabled = PTAPIPreferenceManager.getInstance(mContext).shouldOverrideServerSettings(mContext);
            // Preferences are reapplied to the shared mDeviceSettings so the replacement wake lock
            // below is built from current values.
            PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, mDeviceSettings, overrideEnabled);

            // Release the old wake lock and create a new one from the current device settings.
    	    mWakeLock.release();

    		mWakeLock = new WakeLock(mDeviceSettings, mContext);

            // If this throws, the previous softphone, if any, stays in place. The failure is only
            // logged and is not reported to the caller.
            PTAPIPhoneWrapper = Library.createSoftphone(sipAccountInfo);

            // The stored account info is updated in place only after the new softphone has been
            // created from the argument.
            mSIPAccountInfo.copy(sipAccountInfo);

        } catch (final Exception e) {
            mLogger.log(Level.SEVERE, "Failed to initialize registration", e);
        }
    }


    @SuppressLint("NewApi")
	private DeviceSettings obtainDeviceSettings(final String dynamicConfigurationServer)  {
        try {
            // This rebuilds the device compatibility data on every call, so the field changes each
            // time settings are obtained. A JSON parse failure surfaces as SettingsParseException,
            // which is unchecked because this method declares no throws clause.
            mDeviceCompatibility = new DeviceCompatibility(Build.BRAND,
                                                           Build.PRODUCT,
                                                           Build.DEVICE,
                                                           Build.MODEL,
                                                           Build.VERSION.SDK_INT,
                                                           getLibraryVersion());
        } catch (final JSONException e) {
            throw new SettingsParseException(e.toString());
        }

        final DeviceSettings deviceSettings = mDeviceCompatibility.getAudioSetting();

        final boolean overrideEnabled = PTAPIPreferenceManager.getInstance(mContext).shouldOverrideServerSettings(mContext);
        // Stored preferences are layered over the per-device defaults before anything else reads
        // them.
        PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, deviceSettings, overrideEnabled);

        final IlbcCpuTest ilbcCpuTest = new IlbcCpuTest(mContext, deviceSettings);
        if (ilbcCpuTest.shouldRunTest()) {
            ilbcCpuTest.runTest();
        }

        // A user override in preferences disables the server query entirely. A null or empty
        // server name also skips it.
        if (!overrideEnabled) {
            if (null != dynamicConfigurationServer && 0 != dynamicConfigurationServer.length()) {
                final boolean froyoOrGreater = PTAPIPreferenceManager.getInstance(mContext).hasPreferenceUpdateBeenDoneOnce(mContext);

                final SettingsServerQueryTask settingsServerQueryTask = new SettingsServerQueryTask(mSipLogger,
                        SERVER_SETTINGS_URL_PROTOCOL + dynamicConfigurationServer + SERVER_SETTINGS_URL_PATH,
                        mDeviceCompatibility.getDeviceType(),
                        deviceSettings.getAsJsonString(true),
                        deviceSettings,
                        mContext,
                        froyoOrGreater,
                        mSIPAccountInfo.getXInstallId());

                // When the flag is set, the query runs 5000 ms later on the task runner. Otherwise
                // it runs right here on the calling thread and blocks until it finishes.
                if (froyoOrGreater) {
                    mScheduledTaskRunner.schedule(settingsServerQueryTask,
                                                  QUERY_START_OFFSET_MS,
                                                  TimeUnit.MILLISECONDS);

                    // Overwrite the preference values with the most recent pre-computed values
                    PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, deviceSettings, overrideEnabled);
                } else {
                    settingsServerQueryTask.run();
                }
            }
        }
        return deviceSettings;
    }

    @Override
    public NetworkType getNetworkType() {
        return mNetworkReachability.getNetworkType();
    }

    /**
      * This method returns the SIP address this client registered with
      */

    @SuppressWarnings("unused")
	public String getRegistrationUri()   {
        if (PTAPIPhoneWrapper != null) {
            return PTAPIPhoneWrapper.getRegistrationUri();
        } else {
            return null;
        }
    }

    /**
     * This method returns the protocol used for registration
     * or null if there is no softphone.
     */

    public String getRegistrationProtocol() {
        if (PTAPIPhoneWrapper != null) {
            return PTAPIPhoneWrapper.getRegistrationProtocol();
        } else {
            return null;
        }
    }

    /**
     * This method returns the active call
     * if there is one or null if none.
     */
    @Override
	public PTAPICall getActiveCall() {
		return mCallSet.getActiveCall();
	}

    /**
     * This method returns the list of calls currently active
     * for this client.
     */

    @Override
	public ArrayList<PTAPICallBase> getActiveCallList() {
		// The result is a copy, so changes the caller makes do not affect the call set.
		return new ArrayList<PTAPICallBase>(mCallSet.getActiveCallList());
	}

    /**
     * This method returns if any calls are in progress
     * Returns true if there are calls in progress or false otherwise
     */

    @Override
	public boolean anyCallsInProgress() {
		return mCallSet.anyCallsInProgress();
	}

    /**
     * Check if we know that the network is reachable
     * True if network connection is detected or false otherwise
     */

    @Override
	public boolean isNetworkConnected() {
		// Only NOT_CONNECTED and UNKNOWN count as disconnected. Every other network type counts as
		// connected.
		if ((mNetworkReachability.getNetworkType() == NetworkType.NOT_CONNECTED) ||
			(mNetworkReachability.getNetworkType() == NetworkType.UNKNOWN)) {
				return false;
			} else {
				return true;
			}
	}

    /**
     * Check if we are currently registered with the SIP server
     * True if registered or false if not
     */

    @Override
	public boolean isRegistered()   {
        if (null != PTAPIPhoneWrapper) {
            return PTAPIPhoneWrapper.isRegistered();
		} else {
            return false;
        }
	}

    /**
     * Method to unregister from the registered SIP server
     */

    @Override
	public void unregister()   {

        try {
            if (null != PTAPIPhoneWrapper) {
                PTAPIPhoneWrapper.unregister();
            }
        } catch (final UnregisterException e) {
            mLogger.log(Level.SEVERE, "Failed to unregister", e);
        }
	}

    /**
     * Returns the mute state of the microphone
     * True if the microphone is mute or false if not
     */

    @Override
	public boolean isMuted() {
		return mAudioController.isMuteOn();
	}

    /**
     * Returns the speaker state of the SIP Softphone
     * true if the speaker is set and false if not
     */

    @Override
	public boolean isSpeakerOn() {
		return mAudioController.isSpeakerphoneOn();
	}

    /**
     * Returns the state indicating if the carrier blocks VoIP
     * True if the carrier, e.g a cellular network, is blocking VOIP traffic or false if not
     */

    @Override
	public boolean isCarrierBlockingVoIP() {
		// This reports blocking only on a mobile network, with a softphone present but
		// unregistered and no SRV records left to try. Without a softphone it is always false.
		if ((mNetworkReachability.getNetworkType() == NetworkType.MOBILE) &&
			  (PTAPIPhoneWrapper != null) &&
		      (PTAPIPhoneWrapper.isRegistered() == false) &&
		      (false == Softphone.hasMoreSrvRecordsToPerformRegistration())) {
			return true;
		} else return false;
	}

    /**
     * This method returns true if there is a native call in progress or false otherwise
     */
    @Override
    public boolean isNativeCallInProgress() {
        // Both ringing and off-hook count as a native call in progress.
        return (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * Method to place an outgoing call
     * @param callingParty the address the outbound call is created with
     * @param calledParty the second address passed to the softphone
     * @param strictEncryption: Require encryption for outbound call attempt when set to true.
     * @return the PTAPICall
     */
    @Override
    public PTAPICall placeCall(final PhoneAddress callingParty,
    		                   final PhoneAddress calledParty,
    		                   final boolean strictEncryption,
                               final String extraHeaders)   {
        try  {
        	mLogger.log(Level.FINEST, "Does Carrier Allow VOIP:" + (!this.isCarrierBlockingVoIP()));

        	// The in-progress check throws inside the try, so the caller receives it wrapped in
        	// PlaceCallFailedException, like every other failure here. That includes the case
        	// where no softphone has been created yet.
        	if (anyCallsInProgress()) {
                throw new PlaceCallFailedCallInProgressException();
        	}

            final Call opCall = PTAPIPhoneWrapper.placeCall(callingParty.getNumber(),
                                                            calledParty.getNumber(),
                                                            strictEncryption);
    		final PTAPICall call = mCallFactory.createOutboundCall(opCall, callingParty, strictEncryption);
    		mCallSet.addCall(call);

            // The wake lock is taken only after the call has been created and added to the set.
            mWakeLock.acquire();
            return call;
    	}
    	catch(final Exception e) {
    		mLogger.log(Level.FINEST, "Failed to place a call with an error:" + e.getMessage());

    		throw new PlaceCallFailedException(callingParty.getNumber(), e);
    	}
    }

    /**
     * Method to end all calls
     * This method ends all calls in the call set with a client-terminated disposition.
     */

    @Override
	public void endCalls()   {
        mCallSet.endCallsWithDisposition(CallDisposition.TERMINATED_BY_CLIENT);
	}

	@Override
	public void mute() {
        mAudioController.setMuteOn(true);
	}

	@Override
	public void unMute() {
        mAudioController.setMuteOn(false);
	}

	@Override
	public void toggleMute() {
        mAudioController.toggleMuteOn();
	}

	@Override
	public void hold() {
        // With no active call this does nothing. A hold failure is logged and not propagated.
        try {
			final PTAPICall activeCall = mCallSet.getActiveCall();
			if (activeCall != null)  {
				activeCall.putOnHold(true);
			}
        } catch (final HoldCallException e) {
            mLogger.log(Level.FINEST, "hold : Failed to put active call on hold", e);
        }

	}

	@Override
	public void unHold() {
        try {
			final PTAPICall activeCall = mCallSet.getActiveCall();
			if (activeCall != null)  {
				activeCall.putOnHold(false);
			}
        } catch (final HoldCallException e) {
            mLogger.log(Level.FINEST, "unHold : Failed to take active call off hold", e);
        }

	}

	@Override
	public void toggleHold() {
        try {
			final PTAPICall activeCall = mCallSet.getActiveCall();
			if (activeCall != null)  {
				activeCall.putOnHold(!activeCall.isOnHold()) ;
			}
        } catch (final HoldCallException e) {
            mLogger.log(Level.FINEST, "toggleHold : Failed to change hold state of active call", e);
        }
	}

	@Override
	public void toggleSpeakerOn() {
        mAudioController.setSpeakerphoneOn(!mAudioController.isSpeakerphoneOn());
	}



	public void playWAV(final String fileName, final boolean loop)   {
		mAudioController.playWAV(fileName, loop);
    }

	public void recordWAV(final String fileName)   {
		mAudioController.recordWAV(fileName);
    }

    /**
     * Dumps the log
     */
    @Override
    public void dumpLog() {
        // Any failure, including having no softphone yet, is only logged.
        try {
            PTAPIPhoneWrapper.dumpLog();
        } catch (final Exception e) {
            mLogger.log(Level.WARNING, "Failed to dump log", e);

        }
    }

    /**
     * Clears the log
     */
    @Override
    public void clearLog() {
        try {
            PTAPIPhoneWrapper.clearLog();
        } catch (final Exception e) {
            mLogger.log(Level.WARNING, "Failed to clear log", e);
        }
    }

    /**
     * This method returns a dump of the local protocol logs
     * @return a String
     */
    @Override
    public String getLog() {
        // This requires a softphone, because there is no null check here.
        return PTAPIPhoneWrapper.getLog();
    }

    /**
     * Passes the request to go to background to the native Library.
     */
    @Override
    public void handleBackground() {
        Library.handleBackground();
    }

    /**
     * Passes the request to come to foreground to the native Library.
     */
    @Override
    public void handleForeground() {
        Library.handleForeground();
    }

    @Override
    public void getRegistrationInfo()   {
        if (null != mPTAPISoftphoneDelegate && null != PTAPIPhoneWrapper) {
            final RegistrationState state = PTAPIPhoneWrapper.getRegistrationState();
            RegistrationInfo registrationInfo = null;
            // Registration info is attached only in the REGISTERED state. All other states are
            // delegated with null.
            if (state == RegistrationState.REGISTERED) {
                registrationInfo = new RegistrationInfo(PTAPIPhoneWrapper.getRegistrationUri(), PTAPIPhoneWrapper.getRegistrationProtocol());
            }
            mLogger.log(Level.FINEST, "Delegating Registration State Change, RegistrationState:" + state.toString());
            mPTAPISoftphoneDelegate.onRegistrationStateChanged(state, registrationInfo);
        }
    }

    /* Handling on native library registration events.
     * Called when native library change its registration state or receives registration event from the registrar server.
     * This need to be passed to the registrar delegate
     */
    @Override
    public void handleRegistrationStateChanged(final int sipStatusCode) {
        // The status code is only logged. The state is read fresh from the softphone.
        mLogger.log(Level.FINEST, "Handling Registration Status Change, sipStatusCode:" + sipStatusCode);
        getRegistrationInfo();
    }

    /**
     * Handles an incoming call from the server.
     * It creates the inbound call from the caller ID, and either rejects it if a call is already
     * in progress and rejection is configured, or adds it to the call set and notifies the delegate.
     *
     * @param callId the call id received from the protocol layer
     * @param softphoneCall the incoming call instance
     */
    @Override
    public void handleIncomingCall(final String callId, final Call softphoneCall) {
        try {
            mLogger.log(Level.FINEST, "Incoming call with Softphone callId = " + callId);

    		final String callerId = softphoneCall.getContact().getUsername();
            mLogger.log(Level.FINEST, "Caller ID:" + callerId);

            // The call object is created before the rejection decision so the reject goes through
            // it. Rejected calls are never added to the set, never take the wake lock and are
            // never shown to the delegate.
            final PTAPICall ptapiCall = mCallFactory.createInboundCall(softphoneCall, new PhoneAddress(callerId));

            if (mSIPAccountInfo.shouldRejectIfCallInProgress() && mCallSet.anyCallsInProgress()) {

                mLogger.log(Level.FINEST, "REJECTING incoming call since we already have a call in progress");

                ptapiCall.reject();
            } else {
                mCallSet.addCall(ptapiCall);
                mWakeLock.acquire();
                if (null != mPTAPISoftphoneDelegate) {
                    mPTAPISoftphoneDelegate.onIncomingCall(ptapiCall);
                }
                // Next, inform mCallSet of the state of the call as having transitioned INC_RINGING.
                handleCallStateChanged(ptapiCall.getCallId(), CallState.INC_RINGING, false);
            }

        } catch (final Exception e) {
            mLogger.log(Level.FINEST, "An error occurred while handling incoming call with id = " + callId, e);
    	}
    }

    @Override
    public void handleCallStateChanged(final String callId, final CallState callState, final boolean earlyState) {
        try {
        	mLogger.log(Level.FINEST, "Call state changed to " + callState.toString() +
					" for with call id = " + callId);

			// This is sampled before mCallSet.handleCallStateChanged applies the new state below,
			// so it reflects the call set as it stood before this change.
			final boolean callsInProgress = mCallSet.anyCallsInProgress();
			if (!callsInProgress) {
				// Release WakeLock before mDeviceSettings update.
			    mWakeLock.release();

				// This goes through the full settings path again, including the iLBC CPU test and
				// possibly a synchronous settings server query on this callback thread. The result
				// is copied into the existing mDeviceSettings object so AudioController, WakeLock
				// and the provider, which all hold that same reference, see the new values.
				final DeviceSettings newDeviceSettings = obtainDeviceSettings(mQuerySettingsServer);
				mDeviceSettings.copyFrom(newDeviceSettings);
				DeviceSettingsProvider.set(mDeviceSettings);
			} else if (callState == CallState.ESTABLISHED) {
                mAudioController.delayedInitializeAudio();
            }

			final PTAPICall call = mCallSet.getCall(callId);

			// Once this call is no longer in progress, registration is optionally renewed and the
			// speakerphone is forced off. This happens before the call set and the delegate learn
			// of the new state.
			if (!call.isInProgress()) {
				if (mSIPAccountInfo.shouldReRegisterAfterCall()) {
					PTAPIPhoneWrapper.renewRegistration();
				}
				// Disable the speakerphone at the end of the call.
                mLogger.log(Level.FINEST, "Reset speaker state.");
				mAudioController.setSpeakerphoneOn(false);
			}

            mCallSet.handleCallStateChanged(callId, callState, earlyState, call.getCallStatistics());

			if (null != mPTAPISoftphoneDelegate) {
				mPTAPISoftphoneDelegate.onCallStateChanged(callId, callState, earlyState, call.getCallStatistics());
			}
        } catch (final CallNotFoundException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callId, e);
    	} catch (final SettingsParseException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callId, e);
		} catch (final RenewRegistrationException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callId, e);
		}
    }

    @Override
    public void handleCallMediaState(final String callId) {
        try {
            final PTAPICall call = mCallSet.getCall(callId);

            // A media state change is treated as a possible hold state change for that call.
            call.onHoldStateChanged();

            if (null != mPTAPISoftphoneDelegate) {
                mPTAPISoftphoneDelegate.onHoldStateChanged(callId);
            }
        } catch (final CallNotFoundException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a hold state change for call with id = " + callId, e);
        }
    }

    @Override
    public void handleConnectionQualityChanged(final ConnectionQuality connectionQuality, final NetworkType networkType) {
        // The last values are stored even when no delegate is set.
        mLastConnectionQuality = connectionQuality;
        mLastNetworkType = networkType;
        if (null != mPTAPISoftphoneDelegate) {
            mPTAPISoftphoneDelegate.onConnectionQualityChanged(mLastConnectionQuality, mLastNetworkType);
        }
    }

    /*
     * Events received from the server for fetched messages.
     * This need to be passed to the subscriber delegate
     * */
    @Override
    public void handleLogEvents(final LogEvent[] logEvents) {
        // Arrays.asList gives a fixed-size view backed by the array, not a copy.
        final List<LogEvent> logEventList = Arrays.asList(logEvents);
        mPTAPISoftphoneDelegate.onLogEventsFetched(logEventList);
    }

    @Override
    public void handleBatteryStateChanged(final BatteryInfo batteryInfo) {
        mPTAPISoftphoneDelegate.onBatteryStateChanged(batteryInfo);
    }

    @Override
    public void handleTypingEvent(final String sip, final boolean showAnimation, final String email) {
        mPTAPISoftphoneDelegate.onTyping(sip, showAnimation, email);
    }

    @Override
    public void handleMessagePing(final String sip, final String email) {
        mPTAPISoftphoneDelegate.onMessagePing(sip, email);
    }

    @Override
    public PTAPICall getCall(final String callId) {
        try {
            return (mCallSet.getCall(callId));
        } catch (final CallNotFoundException e) {
            mLogger.log(Level.FINEST, " getCall()", e);
            // This is logged and rethrown unchanged. Since no throws clause is visible,
            // CallNotFoundException must be unchecked.
            throw e;
        }
    }

    @Override
    public int getInCallStream() {
        try {
            return mDeviceSettings.getInCallStream();
        } catch (final SettingsParseException e) {
            mLogger.log(Level.FINEST, " getInCallStream()", e);
            throw e;
        }
    }

    @Override
    public void sendDTMF(final Vector<DTMFTone> tones, final int toneDuration, final int interToneInterval) {
        try {
            // The thread sleeps after every tone, including the last. With the default 100 ms,
            // three tones block for about 300 ms. If there is no softphone, a warning is logged
            // per tone but the sleeps still happen.
            for (final DTMFTone tone : tones) {
                if (PTAPIPhoneWrapper != null) {
                    PTAPIPhoneWrapper.dialDTMF(tone.getAsciiCode(), true);
                } else {
                    mLogger.log(Level.WARNING, " sendDTMF: no Softphone - nothing to do");
                }

                // Sleep between tones

                Thread.sleep(interToneInterval);

            }
        } catch (final Exception e) {
            throw new SendDTMFException(tones, e);
        }
    }

    @Override
    public void dialDTMF(final DTMFTone tone) {
        if (PTAPIPhoneWrapper != null)  {
            try {
                PTAPIPhoneWrapper.dialDTMF(tone.getAsciiCode(), true);
            } catch (final DialDTMFException e) {
                mLogger.log(Level.SEVERE, "Failed to dial DTMF on call", e);
            }
        } else {
            mLogger.log(Level.WARNING," dialDTMF: no Softphone - nothing to do");
        }
    }

    @Override
    public void sendDTMF(final Vector<DTMFTone> tones) {
        // The defaults are 250 ms per tone and 100 ms between tones.
        sendDTMF(tones, DEFAULT_TONE_DURATION_MSECS, DEFAULT_INTERVAL_BETWEEN_TONE_MSECS);
    }

    /**
     * The host comes from the first UDP record, or else from the first TCP record. With no records
     * at all the result is "".
     */
    private String getDefaultQualityMonitorServerAddress(final SRVRecord[] udpSrvReords, final SRVRecord[] tcpSrvReords) {
        String qualityMonitorServerAddress = "";
        // try to get monitor server address from UDP SRV records
        if (udpSrvReords.length != 0) {
            qualityMonitorServerAddress = udpSrvReords[0].getHost();
        }
        // if UDP records contain no address, get it from TCP records
        else if (tcpSrvReords.length != 0) {
            qualityMonitorServerAddress = tcpSrvReords[0].getHost();
        }
        return qualityMonitorServerAddress;
    }

    /**
     * This requires a softphone created by registerWithSIPAccountInfo.
     */
    public void clearSRVCache() {
        PTAPIPhoneWrapper.clearSRVCache();
    }

    /**
     * This also requires a softphone created by registerWithSIPAccountInfo.
     */
    @Override
    public void queryLogEvents() {
        PTAPIPhoneWrapper.queryLogEvents();
    }

}
