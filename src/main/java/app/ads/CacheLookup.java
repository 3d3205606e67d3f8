/*
 * Acts as a request filter that blocks background requests unless their type is allowed.
 * Restriction starts on at construction. liftRestriction turns it off at once, and
 * moveToBackground2 schedules a RestrictionTask on the main looper to turn it back on after a
 * delay. isAllowed asks checkRequest for a verdict and a reason, logs the result through the
 * listener, and may store rejected requests in BackgroundRestrictionStore. rejectionMessage wraps
 * a rejection in a Message for callers.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class CacheLookup implements RequestFilter {
    private ReasonProvider reasonProvider;
    private Set<Integer> alwaysAllowedTypes = new LinkedHashSet<>();
    private Set<Integer> contextAllowedTypes = new LinkedHashSet<>();
    /**
     * Counts from construction, since restriction starts on. It is used only to report how long a
     * restriction has lasted.
     */
    private long restrictionStartTime = System.currentTimeMillis();
    /**
     * Volatile so a change made on the main looper or by liftRestriction is seen by threads
     * calling isAllowed.
     */
    private volatile boolean restrictive = true;
    private Handler handler;
    private CacheLookup.RestrictionTask pendingRestriction;
    /**
     * 120000 ms, so restriction resumes 120 seconds after moveToBackground2 unless it is lifted
     * first.
     */
    private long restrictionDelayMs = 120000L;
    private CacheLookup.RestrictorListener listener;

    public CacheLookup(Context context, CacheLookup.RestrictorListener listener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    /**
     * Any earlier pending task is cancelled first, so at most one delayed restriction is queued.
     * Calling this twice restarts the 120-second wait.
     */
    public void moveToBackground2() {
        this.logMessage("moveToBackground(). Issue delayed restriction command. Must wait: " + this.restrictionDelayMs / 1000L + " sec");
        this.cancelPendingRestriction();
        this.pendingRestriction = new CacheLookup.RestrictionTask();
        this.handler.postDelayed(this.pendingRestriction, this.restrictionDelayMs);
    }

    /**
     * Cancelling first keeps a queued RestrictionTask from switching restriction back on after the
     * lift.
     */
    public void liftRestriction() {
        this.logMessage("liftBackgroundRestriction(). Everything goes after this point");
        this.cancelPendingRestriction();
        this.restrictive = false;
        this.restrictionStartTime = 0L;
    }

    private void cancelPendingRestriction() {
        if(this.pendingRestriction != null) {
            this.logMessage("Removed pending restriction command after " + (System.currentTimeMillis() - this.pendingRestriction.getStartedAt()) / 1000L + " sec");
            this.handler.removeCallbacks(this.pendingRestriction);
            this.pendingRestriction = null;
        }

    }

    /**
     * Both allow lists are sets, so adding a type twice has no effect. Types are matched against
     * RestrictionRecord.getCount().
     */
    public void addAlwaysAllowed(Integer... types) {
        this.alwaysAllowedTypes.addAll(Arrays.asList(types));
    }

    public void addContextAllowed(Integer... types) {
        this.contextAllowedTypes.addAll(Arrays.asList(types));
    }

    public void setReasonProvider(ReasonProvider provider) {
        this.reasonProvider = provider;
    }

    private boolean isRestrictive() {
        return this.restrictive;
    }

    public boolean isAllowed(RestrictionRecord restrictionRecord) {
        Pair<Boolean, String> result = this.checkRequest(restrictionRecord);
        // Stays empty when no ReasonProvider is set, so the rejection log and any stored record
        // carry an empty name.
        String restrictionName = "";
        if(result.first.booleanValue()) {
            this.logMessage("Allowing request: " + restrictionRecord.getClass().getSimpleName() + "[" + restrictionRecord.getCount() + "]. Reason: " + (String)result.second);
        } else {
            if(this.reasonProvider != null) {
                restrictionName = this.reasonProvider.getReason(restrictionRecord.getCount());
            }

            this.logMessage("Reject request: " + restrictionRecord.getClass().getSimpleName() + "[" + restrictionRecord.getCount() + ": " + restrictionName + "]. Reason: " + (String)result.second);
            // Rejected requests are stored only when a listener exists and reports logging
            // enabled. saveRestrictionRecord relies on that listener for its Context.
            boolean shouldLog = this.listener != null && this.listener.isLoggingEnabled();
            if(shouldLog) {
                this.saveRestrictionRecord(restrictionRecord, restrictionName);
            }
        }

        return result.first.booleanValue();
    }

    /**
     * Example: while restrictive, a type in both lists is allowed as always allowed, because that
     * list is checked first. A type in only the context list is allowed exactly when
     * record.isActive() is true. Any other type is rejected.
     */
    private Pair<Boolean, String> checkRequest(RestrictionRecord restrictionRecord) {
        int requestType = restrictionRecord.getCount();
        if(this.isRestrictive()) {
            if(this.alwaysAllowedTypes.contains(Integer.valueOf(requestType))) {
                return new Pair<>(Boolean.valueOf(true), "Is always allowed");
            } else if(this.contextAllowedTypes.contains(Integer.valueOf(requestType))) {
                boolean isInAllowedContext = restrictionRecord.isActive();
                return new Pair<>(Boolean.valueOf(isInAllowedContext), "isInAllowedContext: " + isInAllowedContext);
            } else {
                long timeSinceRestrictionStart = System.currentTimeMillis() - this.restrictionStartTime;
                return new Pair<>(Boolean.valueOf(false), "Neither always nor contextually allowed. Restriction in efect for: " + timeSinceRestrictionStart / 1000L + " sec");
            }
        } else {
            return new Pair<>(Boolean.valueOf(true), "Not in restrictive mode");
        }
    }

    private void saveRestrictionRecord(RestrictionRecord restrictionRecord, String restrictionName) {
        BackgroundRestriction entry = new BackgroundRestriction();
        entry.setIdentifier(restrictionRecord.getCount());
        entry.setMetaData(restrictionRecord.getMetaData());
        entry.setTimestamp(System.currentTimeMillis());
        entry.setRestrictionName(restrictionName);
        BackgroundRestrictionStore.insertRestriction(entry, this.listener.getContext());
    }

    /**
     * Returns null when the filter allows the record. Otherwise it returns a pooled Message whose
     * what field is the record's type and whose arg1 is -9283.
     */
    public static <R extends RestrictionRecord, M extends RequestFilter> Message rejectionMessage(R restrictionRecord, M requestFilter) {
        boolean isRequestAllowed = requestFilter.isAllowed(restrictionRecord);
        if(!isRequestAllowed) {
            Message message = Message.obtain();
            message.arg1 = -9283;
            message.what = restrictionRecord.getCount();
            return message;
        } else {
            return null;
        }
    }

    private void logMessage(String message) {
        // Logging is skipped when there is no listener, and empty messages are never sent.
        if(this.listener != null && !TextUtils.isEmpty(message)) {
            this.listener.logMessage("BackgroundRestrictor: " + message);
        }

    }

    /**
     * Created by moveToBackground2. When it runs, it turns restriction on, restarts the
     * restriction clock and clears the pending reference so the next cancel finds nothing to
     * remove.
     */
    class RestrictionTask implements Runnable {
        private long startedAt;

        public RestrictionTask() {
            this.startedAt = System.currentTimeMillis();
        }

        public long getStartedAt() {
            return this.startedAt;
        }

        public void run() {
            CacheLookup.this.logMessage("Restriction moves into effect!");
            CacheLookup.this.restrictive = true;
            CacheLookup.this.restrictionStartTime = System.currentTimeMillis();
            CacheLookup.this.pendingRestriction = null;
        }
    }

    public interface RestrictorListener {
        boolean isLoggingEnabled();

        void logMessage(String message);

        Context getContext();
    }

    public interface ReasonProvider {
        String getReason(int requestType);
    }
}
