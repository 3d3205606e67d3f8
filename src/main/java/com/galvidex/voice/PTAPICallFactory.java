/*
 * Builds PTAPICall wrappers around engine calls and gives every one the same softphone and
 * delegate, so mute requests and established-call events reach them. Outbound calls keep the PSTN
 * choice they are given; inbound calls are always INCOMING with PSTN off.
 */
package com.galvidex.voice;

import com.galvidex.voice.library.Call;
import com.galvidex.voice.system.ScheduledTaskRunner;

/**
 * Makes the service-side calls, each tied to the softphone and the delegate.
 */
final class PTAPICallFactory {

    private final PTAPISoftphone mSoftphone;
    private final PTAPISoftphoneDelegate mDelegate;

    PTAPICallFactory(PTAPISoftphone softphone, ScheduledTaskRunner taskRunner, PTAPISoftphoneDelegate delegate) {
        mSoftphone = softphone;
        mDelegate = delegate;
    }

    PTAPICall createOutboundCall(Call call, PhoneAddress phoneAddress, boolean usePSTN) {
        return new PTAPICall(call, phoneAddress, CallType.OUTGOING, usePSTN, mSoftphone, mDelegate);
    }

    PTAPICall createInboundCall(Call call, PhoneAddress phoneAddress) {
        return new PTAPICall(call, phoneAddress, CallType.INCOMING, false, mSoftphone, mDelegate);
    }
}
