/*
 * Builds from one flag word the power and Wi-Fi locks a call holds, and takes or drops them
 * together. The constructor only creates the locks; acquire and release act on whichever were
 * created and skip the rest.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * The locks held during a call, as DeviceSettings.getWakeLockFlags() selects them: 4 CPU,
 * 8 dimmed screen, 1 Wi-Fi, 2 Wi-Fi multicast. acquire and release may each be called again.
 */
public class WakeLock {

    private static final String TAG = "PTAPI:call";

    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private WifiManager.MulticastLock mMulticastLock;

    @SuppressWarnings("deprecation")
    public WakeLock(DeviceSettings deviceSettings, Context context) {
        int flags = deviceSettings.getWakeLockFlags();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Bit 8 is checked first, so it wins over bit 4. Flags 12 give only the dimmed-screen
        // lock, and flags 13 add the Wi-Fi lock to it.
        if ((flags & 8) != 0) {
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        } else if ((flags & 4) != 0) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        if ((flags & 1) != 0) {
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            mWifiLock.setReferenceCounted(false);
        }
        if ((flags & 2) != 0) {
            mMulticastLock = wifiManager.createMulticastLock(TAG);
            mMulticastLock.setReferenceCounted(false);
        }
        // Placed after both branches because either branch may have created the wake lock. With
        // counting off, one release undoes any number of acquires.
        if (mWakeLock != null) {
            mWakeLock.setReferenceCounted(false);
        }
    }

    /**
     * Synchronized together with release, so a concurrent acquire and release never interleave
     * across the three locks.
     */
    public synchronized void acquire() {
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        if (mWifiLock != null) {
            mWifiLock.acquire();
        }
        if (mMulticastLock != null) {
            mMulticastLock.acquire();
        }
    }

    public synchronized void release() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mWifiLock != null) {
            mWifiLock.release();
        }
        if (mMulticastLock != null) {
            mMulticastLock.release();
        }
    }
}
