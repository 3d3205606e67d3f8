/*
 * Polls one call's statistics and broadcasts them to the app package, rescheduling itself while
 * the call lasts. Each run reads a snapshot and sends it as JSON with the call id in a
 * call-statistics broadcast. Unless the call has ended, it then schedules itself on the same
 * runner after CALL_STATS_POLLING_INTERVAL_SECS. The chain stops when the call ends, when the
 * runner is stopped and drops the request, or when any step throws.
 */
package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.galvidex.voice.PTAPICall;
import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.ScheduledTaskRunner;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

final class UpdateStatsTask implements Runnable {

    private final Context mContext;

    private final PTAPICall mCall;
    private final ScheduledTaskRunner mScheduledTaskRunner;
    private PTAPILogger mLogger;

    /**
     * With 1 second, a run at t=0 on a live call schedules the next run at about t=1, giving
     * roughly one broadcast per second.
     */
    public static final int CALL_STATS_POLLING_INTERVAL_SECS = 1;

    public UpdateStatsTask(Context context, ScheduledTaskRunner scheduledTaskRunner, PTAPICall call) {
        mContext = context;
        mScheduledTaskRunner = scheduledTaskRunner;
        mCall = call;
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), UpdateStatsTask.class.getSimpleName() + " : ");
    }

    @Override
    public void run() {
        try {
            CallStatisticsSnapshot callStatisticsSnapshot = mCall.getCallStatistics();
            Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATISTICS);
            intent.putExtra("call_id", mCall.getCallId());

            // A null snapshot throws here; the catch below handles it and the chain ends.
            intent.putExtra("call_statistics", callStatisticsSnapshot.toJSON());
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);

            // Checked after the broadcast, so the run that finds the call ended still sends a
            // final snapshot.
            if (!mCall.isEnded()) {
                mScheduledTaskRunner.schedule(this,
                        CALL_STATS_POLLING_INTERVAL_SECS,
                        TimeUnit.SECONDS);
            } else {
                mLogger.log(Level.FINEST, "Call ended, no reschedule made");
            }
        } catch (Throwable exception) {
            // No reschedule happens on this path, so a single failed run stops statistics updates
            // for the call.
            mLogger.log(Level.WARNING, "Error collecting stats", exception);
        }
    }

}
