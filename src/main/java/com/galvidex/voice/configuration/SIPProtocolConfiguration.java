package com.galvidex.voice.configuration;

import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;

/**
 * Where to register over one transport: the SRV name and the records to fall back on.
 */
public class SIPProtocolConfiguration {

    private final String mSrvAddress;
    private final SIPProtocolType mProtocolType;
    private final SRVRecord[] mSrvRecords;

    public SIPProtocolConfiguration(String srvAddress, SIPProtocolType protocolType, SRVRecord[] srvRecords) {
        mSrvAddress = srvAddress;
        mProtocolType = protocolType;
        mSrvRecords = srvRecords;
    }
}
