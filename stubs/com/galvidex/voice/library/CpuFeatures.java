// Stand-in for the native engine's CPU probe (see Library): read from the primary ABI.
package com.galvidex.voice.library;

import android.os.Build;

@SuppressWarnings("deprecation")
public final class CpuFeatures {

    /**
     * The NDK cpu-features family codes: 1 ARM, 2 x86, 4 ARM64, 5 x86-64.
     */
    public static int getCpuFamily() {
        String abi = Build.CPU_ABI;
        return abi.startsWith("arm64") ? 4 : abi.startsWith("arm") ? 1 : abi.equals("x86_64") ? 5 : 2;
    }

    public static int getCpuFeatures() {
        return 0;
    }

    public static boolean hasNeon() {
        return Build.CPU_ABI.startsWith("arm");
    }
}
