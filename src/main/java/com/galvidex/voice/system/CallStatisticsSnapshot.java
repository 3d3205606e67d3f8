/*
 * Holds one call's measured statistics: packet and byte counts, duration, network type, average
 * quality, jitter range and how the call ended. PTAPICallBase keeps the latest one per call, and
 * toJSON and fromJSON turn a snapshot into text and back. With the no-argument constructor, counts
 * are zero, strings are null, the network type is UNKNOWN and the disposition is NOT_TERMINATED.
 */
package com.galvidex.voice.system;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.NetworkType;

import app.ads.JsonSerializer;

/**
 * A call's statistics at one moment, as the engine measured them.
 */
public class CallStatisticsSnapshot {

    private String callId;
    private String codecUsed;
    /**
     * Cumulative counts since the call started: packets sent, received and discarded, then bytes
     * sent and received.
     */
    private long totalPacketsSent;
    private long totalPacketsReceived;
    private long totalPacketsDiscarded;
    private long totalBytesSent;
    private long totalBytesReceived;
    /**
     * Whole seconds; the jitter fields below are in milliseconds.
     */
    private int callDurationSeconds;
    /**
     * These two initializers only matter for the no-argument constructor; the full constructor
     * overwrites them with whatever it is given.
     */
    private NetworkType networkType = NetworkType.UNKNOWN;
    private float averageCallQuality;
    private int averageJitterMsec;
    private int minJitterMsec;
    private int maxJitterMsec;
    private CallDisposition callDisposition = CallDisposition.NOT_TERMINATED;

    /**
     * The statistics of a call nothing has been measured for yet.
     */
    public CallStatisticsSnapshot() {
    }

    /**
     * Every argument is stored as given, so a null network type or disposition stays null and does
     * not fall back to the defaults.
     */
    public CallStatisticsSnapshot(String callId, String codecUsed, long totalPacketsSent, long totalPacketsReceived,
            long totalPacketsDiscarded, long totalBytesSent, long totalBytesReceived, int callDurationSeconds,
            NetworkType networkType, float averageCallQuality, int averageJitterMsec, int minJitterMsec,
            int maxJitterMsec, CallDisposition callDisposition) {
        this.callId = callId;
        this.codecUsed = codecUsed;
        this.totalPacketsSent = totalPacketsSent;
        this.totalPacketsReceived = totalPacketsReceived;
        this.totalPacketsDiscarded = totalPacketsDiscarded;
        this.totalBytesSent = totalBytesSent;
        this.totalBytesReceived = totalBytesReceived;
        this.callDurationSeconds = callDurationSeconds;
        this.networkType = networkType;
        this.averageCallQuality = averageCallQuality;
        this.averageJitterMsec = averageJitterMsec;
        this.minJitterMsec = minJitterMsec;
        this.maxJitterMsec = maxJitterMsec;
        this.callDisposition = callDisposition;
    }

    /**
     * Serialises every field, the two enums included, so a snapshot can travel as text.
     */
    public String toJSON() {
        return new JsonSerializer().serialize(this);
    }

    /**
     * Unlike RegistrationInfo.fromJSON, this has no null check of its own; the input goes straight
     * to the serializer.
     */
    public static CallStatisticsSnapshot fromJSON(String json) {
        return new JsonSerializer().fromJson(json, CallStatisticsSnapshot.class);
    }

    public String getCallId() {
        return callId;
    }

    public String getCodecUsed() {
        return codecUsed;
    }

    public long getTotalPacketsSent() {
        return totalPacketsSent;
    }

    public long getTotalPacketsReceived() {
        return totalPacketsReceived;
    }

    public long getTotalPacketsDiscarded() {
        return totalPacketsDiscarded;
    }

    public long getTotalBytesSent() {
        return totalBytesSent;
    }

    public long getTotalBytesReceived() {
        return totalBytesReceived;
    }

    public int getCallDurationSeconds() {
        return callDurationSeconds;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public float getAverageCallQuality() {
        return averageCallQuality;
    }

    public int getAverageJitterMsec() {
        return averageJitterMsec;
    }

    public int getMinJitterMsec() {
        return minJitterMsec;
    }

    public int getMaxJitterMsec() {
        return maxJitterMsec;
    }

    public CallDisposition getCallDisposition() {
        // NOT_TERMINATED while the call is still going; after hangup it holds the reason the call
        // ended.
        return callDisposition;
    }
}
