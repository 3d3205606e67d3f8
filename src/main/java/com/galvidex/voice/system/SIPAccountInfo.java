/*
 * Holds one SIP account's credentials, server addresses, SRV records, ICE setup and registration
 * options. Values come from the constructor or are overwritten all at once by copy, and there are
 * no per-field setters. Equality and hashing both go through the JSON form, so they agree with
 * each other and with the text the service receives. Only part of the account is written to shared
 * preferences.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvidex.voice.R;
import com.galvidex.voice.configuration.ICEConfiguration;

import java.util.Vector;

import app.ads.JsonSerializer;

/**
 * The SIP account and the registration options. It travels to the service as JSON.
 */
public class SIPAccountInfo {

    /**
     * No field is null-checked; the constructor and copy store whatever they are given.
     */
    private String user;
    private String password;
    private String tcpSrvAddress;
    private String udpSrvAddress;
    private boolean reRegisterAfterCall;
    private boolean rejectIfCallInProgress;
    private boolean toggleHoldOnIncomingCallConnect;
    private boolean enableKeepAlive;
    private boolean primeRTP;
    private boolean stayRegisteredInBackground;
    /**
     * Kept as an int here but written to preferences as decimal text.
     */
    private int stayRegisteredMinBatteryLevel;
    private int maxBackgroundRegistrationSeconds;
    private int minCallDurationSeconds;
    private Codec codec;
    private String pvn1;
    private String pvn2;
    private String settingsServer;
    private String nameServer;
    /**
     * getDefaultSRVRecords returns this same Vector instance, and copy shares it with the
     * receiving account.
     */
    private Vector<SRVRecord> sipSrvRecords;
    private int port;
    private String networkTesterSrvAddress;
    private Vector<SRVRecord> networkTesterSrvRecords;
    private ICEConfiguration iceConfiguration;
    private SIPProtocolType protocolType;
    private String xInstallId;

    /**
     * Stores each argument as given: the two Vectors and the ICE configuration are kept by
     * reference, not copied, so later changes the caller makes to them show through this account.
     */
    public SIPAccountInfo(String user, String password, String tcpSrvAddress, String udpSrvAddress,
            boolean reRegisterAfterCall, boolean rejectIfCallInProgress, boolean toggleHoldOnIncomingCallConnect,
            boolean enableKeepAlive, boolean primeRTP, boolean stayRegisteredInBackground,
            int stayRegisteredMinBatteryLevel, int maxBackgroundRegistrationSeconds, int minCallDurationSeconds,
            Codec codec, String pvn1, String pvn2, String settingsServer, String nameServer,
            Vector<SRVRecord> sipSrvRecords, int port, String networkTesterSrvAddress,
            Vector<SRVRecord> networkTesterSrvRecords, ICEConfiguration iceConfiguration, SIPProtocolType protocolType,
            String xInstallId) {
        this.user = user;
        this.password = password;
        this.tcpSrvAddress = tcpSrvAddress;
        this.udpSrvAddress = udpSrvAddress;
        this.reRegisterAfterCall = reRegisterAfterCall;
        this.rejectIfCallInProgress = rejectIfCallInProgress;
        this.toggleHoldOnIncomingCallConnect = toggleHoldOnIncomingCallConnect;
        this.enableKeepAlive = enableKeepAlive;
        this.primeRTP = primeRTP;
        this.stayRegisteredInBackground = stayRegisteredInBackground;
        this.stayRegisteredMinBatteryLevel = stayRegisteredMinBatteryLevel;
        this.maxBackgroundRegistrationSeconds = maxBackgroundRegistrationSeconds;
        this.minCallDurationSeconds = minCallDurationSeconds;
        this.codec = codec;
        this.pvn1 = pvn1;
        this.pvn2 = pvn2;
        this.settingsServer = settingsServer;
        this.nameServer = nameServer;
        this.sipSrvRecords = sipSrvRecords;
        this.port = port;
        this.networkTesterSrvAddress = networkTesterSrvAddress;
        this.networkTesterSrvRecords = networkTesterSrvRecords;
        this.iceConfiguration = iceConfiguration;
        this.protocolType = protocolType;
        this.xInstallId = xInstallId;
    }

    /**
     * Takes over every value of the other account, in place.
     */
    public void copy(SIPAccountInfo other) {
        // Plain reference assignment: afterwards both accounts share the same Vector and
        // ICEConfiguration objects, while strings and enums, being immutable, need no copying.
        this.user = other.user;
        this.password = other.password;
        this.tcpSrvAddress = other.tcpSrvAddress;
        this.udpSrvAddress = other.udpSrvAddress;
        this.reRegisterAfterCall = other.reRegisterAfterCall;
        this.rejectIfCallInProgress = other.rejectIfCallInProgress;
        this.toggleHoldOnIncomingCallConnect = other.toggleHoldOnIncomingCallConnect;
        this.enableKeepAlive = other.enableKeepAlive;
        this.primeRTP = other.primeRTP;
        this.stayRegisteredInBackground = other.stayRegisteredInBackground;
        this.stayRegisteredMinBatteryLevel = other.stayRegisteredMinBatteryLevel;
        this.maxBackgroundRegistrationSeconds = other.maxBackgroundRegistrationSeconds;
        this.minCallDurationSeconds = other.minCallDurationSeconds;
        this.codec = other.codec;
        this.pvn1 = other.pvn1;
        this.pvn2 = other.pvn2;
        this.settingsServer = other.settingsServer;
        this.nameServer = other.nameServer;
        this.sipSrvRecords = other.sipSrvRecords;
        this.port = other.port;
        this.networkTesterSrvAddress = other.networkTesterSrvAddress;
        this.networkTesterSrvRecords = other.networkTesterSrvRecords;
        this.iceConfiguration = other.iceConfiguration;
        this.protocolType = other.protocolType;
        this.xInstallId = other.xInstallId;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null. Each call serializes both accounts, so two accounts whose
        // Vectors are different instances with the same contents still compare equal when their
        // JSON text matches.
        return other instanceof SIPAccountInfo && toJSON().equals(((SIPAccountInfo) other).toJSON());
    }

    @Override
    public int hashCode() {
        // Built from the same string that equals compares, which keeps the hash consistent with
        // equality.
        return toJSON().hashCode();
    }

    public String toJSON() {
        return new JsonSerializer().serialize(this);
    }

    public static SIPAccountInfo fromJSON(String json) {
        return new JsonSerializer().fromJson(json, SIPAccountInfo.class);
    }

    /**
     * Writes the account under the keys, and in the types, that VoiceManager.buildAccountInfo
     * reads back: the battery level and the background seconds as text.
     */
    public void writeToSharedPreferences(Context context) {
        // Uses the app's default preferences file, the same one any other reader gets from
        // PreferenceManager.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only 14 of the 25 fields are written. primeRTP, minCallDurationSeconds, pvn1, pvn2, the
        // settings and name servers, both SRV record lists, port, the ICE configuration and
        // xInstallId are not stored here.
        editor.putString(context.getString(R.string.preference_key_user_name), user);
        editor.putString(context.getString(R.string.preference_key_password), password);
        // Enums are stored by name, since neither Codec nor SIPProtocolType overrides toString: a
        // TCP protocol is saved as "TCP".
        editor.putString(context.getString(R.string.preference_key_codec), codec.toString());
        editor.putBoolean(context.getString(R.string.preference_key_rereg_after_call), reRegisterAfterCall);
        editor.putBoolean(context.getString(R.string.preference_key_reject_if_call), rejectIfCallInProgress);
        editor.putBoolean(context.getString(R.string.preference_key_toggle_hold), toggleHoldOnIncomingCallConnect);
        editor.putBoolean(context.getString(R.string.preference_key_keep_alive), enableKeepAlive);
        editor.putString(context.getString(R.string.preference_key_udp_domain), udpSrvAddress);
        editor.putString(context.getString(R.string.preference_key_tcp_domain), tcpSrvAddress);
        editor.putString(context.getString(R.string.preference_key_ntest_srv), networkTesterSrvAddress);
        editor.putString(context.getString(R.string.preference_key_protocol), protocolType.toString());
        editor.putBoolean(context.getString(R.string.preference_key_stay_registered_in_bg), stayRegisteredInBackground);
        // For example, a level of 20 is saved as "20", and 600 background seconds as "600".
        editor.putString(context.getString(R.string.preference_key_stay_registered_min_battery_level), Integer.toString(stayRegisteredMinBatteryLevel));
        editor.putString(context.getString(R.string.preference_key_max_background_registration_seconds), Integer.toString(maxBackgroundRegistrationSeconds));
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public SIPProtocolType getProtocolType() {
        return protocolType;
    }

    public String getTcpRegistrationSRVAddress() {
        return tcpSrvAddress;
    }

    public String getUdpRegistrationSRVAddress() {
        return udpSrvAddress;
    }

    /**
     * Hands out the stored Vector itself, so a caller that edits it changes this account and every
     * account that shares it through copy.
     */
    public Vector<SRVRecord> getDefaultSRVRecords() {
        return sipSrvRecords;
    }

    public ICEConfiguration getICEConfiguration() {
        return iceConfiguration;
    }

    public String getXInstallId() {
        return xInstallId;
    }

    public String getNetworkTesterSRVAddress() {
        return networkTesterSrvAddress;
    }

    public int getStayRegisteredMinBatteryLevel() {
        return stayRegisteredMinBatteryLevel;
    }

    public int getMaxBackgroundRegistrationSeconds() {
        return maxBackgroundRegistrationSeconds;
    }

    public int getMinCallDurationSeconds() {
        return minCallDurationSeconds;
    }

    public boolean shouldReRegisterAfterCall() {
        return reRegisterAfterCall;
    }

    public boolean shouldRejectIfCallInProgress() {
        return rejectIfCallInProgress;
    }

    public boolean shouldToggleHoldOnIncomingCallConnect() {
        return toggleHoldOnIncomingCallConnect;
    }

    public boolean shouldEnableKeepAlive() {
        return enableKeepAlive;
    }

    public boolean shouldPrimeRTP() {
        return primeRTP;
    }

    public boolean shouldStayRegisteredInBackground() {
        return stayRegisteredInBackground;
    }
}
