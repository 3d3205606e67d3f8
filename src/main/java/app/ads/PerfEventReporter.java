/*
 * Starts a performance event request only when the account's perf-reporting setting is on; the
 * three-argument overload reports with no sub-event.
 */
package app.ads;

public class PerfEventReporter {

    public static void report(String eventName, String subEventName, float delaySecs, int count) {
        if (AccountManagerHolder.getInstance4().isReportPerfEvent()) {
            new PerfEventRequest(eventName, subEventName, delaySecs, count).start();
        }
    }

    public static void report(String eventName, float delaySecs, int count) {
        report(eventName, null, delaySecs, count);
    }

}
