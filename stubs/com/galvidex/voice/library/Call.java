// Stand-in for one call in the native engine (see Library). State, hold, statistics and credit
// answer from its own fields; each change is made on the engine thread just before the observer
// hears of it. The credit is the account's, as the SIP proxy gives it (Softphone.credit).
// A test ends a call from the far end with hangup(CallDisposition.TERMINATED_BY_FAR_END).
package com.galvidex.voice.library;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.HoldState;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.concurrent.atomic.AtomicInteger;

public class Call {

    private static final AtomicInteger sCallCount = new AtomicInteger();

    private final String mCallId = "call-" + sCallCount.incrementAndGet();
    private final Contact mContact;
    private volatile CallState mState;
    private volatile HoldState mLocalHoldState = HoldState.NOT_HELD;
    private volatile CallDisposition mDisposition = CallDisposition.NOT_TERMINATED;
    private volatile long mEstablishedAt;
    private volatile long mEndedAt;
    // Seconds of calling (one credit a second) the account has.
    volatile int mCredits;

    public static class Contact {
        private final String mUsername;

        Contact(String username) {
            mUsername = username;
        }

        public String getUsername() {
            return mUsername;
        }
    }

    Call(String remoteNumber, CallState state) {
        mContact = new Contact(remoteNumber);
        mState = state;
    }

    /**
     * After delayMs, if the call is still in the state from (any state but TERMINATED for null),
     * moves it to the state to and tells the observer.
     */
    void moveLater(final CallState from, final CallState to, final CallDisposition disposition, int delayMs) {
        Library.post(delayMs, new Runnable() {
            @Override
            public void run() {
                if (from == null ? mState == CallState.TERMINATED : mState != from) {
                    return;
                }
                if (to == CallState.ESTABLISHED) {
                    mEstablishedAt = System.currentTimeMillis();
                } else if (to == CallState.TERMINATED) {
                    mEndedAt = System.currentTimeMillis();
                    mDisposition = disposition;
                }
                mState = to;
                Library.sObserver.handleCallStateChanged(mCallId, to, to == CallState.RINGING);
            }
        });
    }

    /**
     * An outgoing call with the given credit: with none it ends by no balance, otherwise it rings,
     * is answered, and ends by no balance once the credit is used up.
     */
    void connect(int credits) {
        mCredits = credits;
        if (credits <= 0) {
            moveLater(CallState.TRYING, CallState.TERMINATED, CallDisposition.TERMINATED_BY_NO_BALANCE, 0);
            return;
        }
        moveLater(CallState.TRYING, CallState.RINGING, null, 100);
        moveLater(CallState.RINGING, CallState.ESTABLISHED, null, 200);
        moveLater(CallState.ESTABLISHED, CallState.TERMINATED, CallDisposition.TERMINATED_BY_NO_BALANCE, 200 + credits * 1000);
    }

    public String getCallId() {
        return mCallId;
    }

    public CallState getState() {
        return mState;
    }

    public Contact getContact() {
        return mContact;
    }

    public void answer() {
        moveLater(CallState.INC_RINGING, CallState.ESTABLISHED, null, 0);
    }

    public void reject() {
        hangup(CallDisposition.TERMINATED_BY_CLIENT);
    }

    public void hangup(CallDisposition disposition) {
        moveLater(null, CallState.TERMINATED, disposition, 0);
    }

    public void hold(final boolean hold) {
        Library.post(0, new Runnable() {
            @Override
            public void run() {
                mLocalHoldState = hold ? HoldState.HELD : HoldState.NOT_HELD;
                Library.sObserver.handleCallMediaState(mCallId);
            }
        });
    }

    public HoldState getLocalHoldState() {
        return mLocalHoldState;
    }

    public HoldState getRemoteHoldState() {
        return HoldState.NOT_HELD;
    }

    /**
     * Synthetic counters over the talk time so far.
     */
    public CallStatisticsSnapshot getStatistics() {
        long end = mEndedAt != 0 ? mEndedAt : System.currentTimeMillis();
        int duration = mEstablishedAt == 0 ? 0 : (int) ((end - mEstablishedAt) / 1000);
        long packets = duration * 50L;
        return new CallStatisticsSnapshot(mCallId, "stub", packets, packets, 0, packets * 160, packets * 160, duration,
                Library.sNetworkReachability.getNetworkType(), 4.0f, 20, 10, 30, mDisposition);
    }

    public String getSipCallId() {
        return mCallId + "@stub";
    }

    public boolean isTollFree() {
        return false;
    }

    public boolean isCallRateKnown() {
        return true;
    }

    public int getCallRate() {
        return 1;
    }

    public boolean isAvailableCreditsKnown() {
        return true;
    }

    public int getAvailableCredits() {
        return mCredits;
    }

    public void handleCreditAdded() {
    }
}
