// Stand-in for the native SIP/media engine library, a device-level binary that cannot be had here.
// Only a call's credit goes over the network (Softphone.credit): the softphone registers at once,
// calls run through their states by themselves, and every observer callback comes from one engine
// thread, after the engine's own state has been updated.
package com.galvidex.voice.library;

import android.content.Context;

import com.galvidex.voice.CallState;
import com.galvidex.voice.SoftphoneObserver;
import com.galvidex.voice.configuration.CodecSettings;
import com.galvidex.voice.configuration.ICEConfiguration;
import com.galvidex.voice.configuration.SIPProtocolConfiguration;
import com.galvidex.voice.system.AudioController;
import com.galvidex.voice.system.CpuArchitecture;
import com.galvidex.voice.system.DeviceSettings;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPLogger;
import com.galvidex.voice.system.SIPProtocolType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Library {

    private static final ScheduledExecutorService ENGINE = Executors.newSingleThreadScheduledExecutor();

    static SoftphoneObserver sObserver;
    static NetworkReachability sNetworkReachability;
    private static Softphone sSoftphone;

    public static void createClient(Context context, CodecSettings codecSettings, BatteryMonitor batteryMonitor,
            NetworkReachability networkReachability, SoftphoneObserver observer, AudioController audioController,
            SIPProtocolConfiguration tcpConfiguration, SIPProtocolConfiguration udpConfiguration,
            SIPProtocolType protocolType, CpuArchitecture cpuArchitecture, ICEConfiguration iceConfiguration,
            DeviceSettings deviceSettings, SIPLogger sipLogger, String userAgent, String rInstance, String deviceType,
            String versionName, String xInstallId, boolean enabled, boolean reRegisterAfterCall,
            boolean rejectIfCallInProgress, boolean toggleHoldOnIncomingCall, boolean keepAlive, boolean primeRtp,
            boolean stayRegisteredInBackground, int minBatteryLevel, int maxBackgroundRegistrationSeconds,
            int minCallDurationSeconds, String nameServer, String qualityMonitorHost, String networkTesterSrvAddress,
            String srvCachePath, boolean debugSipMessages) {
        sObserver = observer;
        sNetworkReachability = networkReachability;
    }

    public static synchronized Softphone createSoftphone(SIPAccountInfo sipAccountInfo) {
        sSoftphone = new Softphone(sipAccountInfo);
        return sSoftphone;
    }

    /**
     * Test hook: the softphone last created, or null.
     */
    public static synchronized Softphone getSoftphone() {
        return sSoftphone;
    }

    /**
     * Test hook: a call from the given number arrives, ringing.
     */
    public static Call simulateIncomingCall(String from) {
        final Call call = new Call(from, CallState.INC_RINGING);
        post(0, new Runnable() {
            @Override
            public void run() {
                call.mCredits = getSoftphone().credit();
                sObserver.handleIncomingCall(call.getCallId(), call);
            }
        });
        return call;
    }

    public static synchronized void destroy() {
        sSoftphone = null;
    }

    public static void handleBackground() {
    }

    public static void handleForeground() {
    }

    /**
     * The real engine derives hidden key material here. The stand-in has none.
     */
    public static String getCallHash(String id) {
        return "placeholder";
    }

    public static String getVersion() {
        return "stub";
    }

    public static double getIlbcRealtimeRatio() {
        return 10;
    }

    public static double getAecNsRealtimeRatio() {
        return 10;
    }

    public static void playWAV(String fileName, boolean loop) {
    }

    public static void recordWAV(String fileName) {
    }

    static void post(int delayMs, Runnable runnable) {
        ENGINE.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }
}
