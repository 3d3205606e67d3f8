/*
 * The two ARM variants the package tells apart: plain, and with NEON.
 */
package com.galvidex.voice.system;

public enum CpuArchitecture {
    ARM_DEFAULT, ARM_WITH_NEON
}
