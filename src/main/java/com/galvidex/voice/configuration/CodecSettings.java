/*
 * Fixed codec preference: the chosen codec, whether high-complexity codecs are allowed, and
 * whether low bit-rate codecs are preferred, all set at construction.
 */
package com.galvidex.voice.configuration;

import com.galvidex.voice.system.Codec;

public class CodecSettings {

    private final Codec mCodec;
    private final boolean mAllowHighComplexityCodec;
    private final boolean mPreferLowBitRateCodecs;

    public CodecSettings(Codec codec, boolean allowHighComplexityCodec, boolean preferLowBitRateCodecs) {
        mCodec = codec;
        mAllowHighComplexityCodec = allowHighComplexityCodec;
        mPreferLowBitRateCodecs = preferLowBitRateCodecs;
    }
}
