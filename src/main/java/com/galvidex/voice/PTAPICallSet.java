/*
 * Keeps the service's calls in insertion order behind the object's own lock, so lookups, the first
 * in-progress call and the snapshot list all see a consistent map. State changes are routed to the
 * call by id, and a TERMINATED call is then dropped, after which getCall for that id throws
 * CallNotFoundException. Bulk hangup iterates a copied list, so the engine is called without the
 * lock held.
 */
package com.galvidex.voice;

import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The service's calls by engine call id. A call leaves the set once its TERMINATED state has been
 * handed on.
 */
final class PTAPICallSet {

    /**
     * Insertion order makes getActiveCall pick the oldest call; putting an existing id replaces
     * its call but keeps its original place.
     */
    private final LinkedHashMap<String, PTAPICall> mCalls = new LinkedHashMap<>();

    synchronized void addCall(PTAPICall call) {
        mCalls.put(call.getCallId(), call);
    }

    synchronized boolean anyCallsInProgress() {
        return getActiveCall() != null;
    }

    /**
     * The first call still in progress, or null.
     */
    synchronized PTAPICall getActiveCall() {
        for (PTAPICall call : mCalls.values()) {
            if (call.isInProgress()) {
                return call;
            }
        }
        return null;
    }

    /**
     * A copy of every call still in the set, including one already TERMINATED but not yet removed,
     * so callers can iterate while the map changes.
     */
    synchronized Collection<PTAPICall> getActiveCallList() {
        return new ArrayList<>(mCalls.values());
    }

    synchronized PTAPICall getCall(String callId) {
        PTAPICall call = mCalls.get(callId);
        if (call == null) {
            throw new CallNotFoundException(callId);
        }
        return call;
    }

    /**
     * The call is told first and outside the lock, so it stores TERMINATED before it is removed;
     * an unknown id throws before anything changes.
     */
    void handleCallStateChanged(String callId, CallState callState, boolean earlyState, CallStatisticsSnapshot callStatistics) {
        getCall(callId).onCallStateChanged(callState, earlyState, callStatistics);
        if (callState == CallState.TERMINATED) {
            synchronized (this) {
                mCalls.remove(callId);
            }
        }
    }

    void endCallsWithDisposition(CallDisposition callDisposition) {
        for (PTAPICall call : getActiveCallList()) {
            call.endCallWithDisposition(callDisposition);
        }
    }
}
