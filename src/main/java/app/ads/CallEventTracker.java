/*
 * Turns voice-call state notifications into analytics events. report routes each call by
 * direction. Each state then starts, annotates or ends one timed event per direction, while a
 * background CallerTypeReporter adds whether the other party is a saved contact. The static
 * ringStarted flag limits request 6004 to once per outgoing call and is reset when that call
 * terminates.
 */
package app.ads;

import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

public class CallEventTracker {

    /**
     * True from the first TRYING or RINGING of an outgoing call until its TERMINATED. It is
     * static, so it is shared across all calls.
     */
    private static boolean ringStarted;

    public static void report(PTAPICallBase call) {
        // Call types other than OUTGOING and INCOMING fall through and report nothing.
        switch(call.getCallType()) {
            case OUTGOING: reportOutgoing(call); break;
            case INCOMING: reportIncoming(call); break;
        }
    }

    private static void reportIncoming(PTAPICallBase call) {
        CallState state = call.getNotifiedCallState();
        switch (state) {

            // Ringing opens the timed event. The contact lookup runs on its own thread and records
            // the caller type later, so it may land after other parameters.
            case INC_RINGING:
                FlurryManager2.getInstance().startTimedEvent("Receive Call", true);
                //start thread to report caller type to Flurry
                (new Thread(new CallerTypeReporter(call.getPhoneAddress().getNumber(), true))).start();
                FlurryManager2.getInstance().recordParameter("Receive Call", "network", "on-net");
                break;

            case ESTABLISHED:
                FlurryManager2.getInstance().recordParameter("Receive Call", "connection", "connected");
                break;

            case TERMINATED:
                // An established time of 0 means the call was never answered. Only far-end
                // termination is recorded as missed, and other dispositions leave the connection
                // parameter unset.
                if (call.getCallEstablishedTime() == 0) { //call has not been answered
                    switch (call.getCallStatistics().getCallDisposition()) {
                        case TERMINATED_BY_FAR_END:
                            FlurryManager2.getInstance().recordParameter("Receive Call", "connection", "missed");
                            break;
                    }
                }

                FlurryManager2.getInstance().endTimedEvent("Receive Call", true);
                break;
        }
    }

    private static void reportOutgoing(PTAPICallBase call) {
        CallState state = call.getNotifiedCallState();

        switch (state) {
            // TRYING and RINGING share this branch. If both are notified, the event start, network
            // parameter and caller-type thread run for each, while ringStarted guards only request
            // 6004.
            case TRYING:
            case RINGING:
                TextFreeService.getInstance().getState();
                FlurryManager2.getInstance().startTimedEvent("Make Call (attempt or connected)", true);
                // A PSTN call is tagged off-net, and any other call on-net.
                if (call.usePSTN()) {
                    FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "network", "off-net");
                } else {
                    FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "network", "on-net");
                }

                (new Thread(new CallerTypeReporter(call.getPhoneAddress().getNumber(), false))).start();

                if (!ringStarted) {
                    RequestService2.getInstance().sendWhat(6004);
                    ringStarted = true;
                }
                break;

            case ESTABLISHED:
                FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "error or connected", "call connected");
                break;

            case TERMINATED:

                // Only unanswered calls are classified. Network-type drops are labelled "call
                // drop" or "NO INTERNET" by whether any network is connected at termination time.
                if (call.getCallEstablishedTime() == 0) {
                    switch (call.getCallStatistics().getCallDisposition()) {
                        case TERMINATED_BY_BAD_NETWORK:
                        case TERMINATED_BY_NO_ROUTE_FOUND:
                        case TERMINATED_BY_NETWORK_LOST:
                            if (AppUtils.isAnyNetworkConnected()) {
                                FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "error or connected", "call drop");
                            } else {
                                FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "error or connected", "NO INTERNET");
                            }
                            break;

                        case TERMINATED_SERVER_ERROR:
                            FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "error or connected", "generic server unavailable");
                            break;

                        // Other dispositions count as not answered only when the recorded duration
                        // is 0.
                        default: //check if the call was not answered
                            if (call.getCallStatistics().getCallDurationSeconds() == 0) {
                                FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "error or connected", "call not answered");
                            }
                            break;
                    }
                }
                FlurryManager2.getInstance().endTimedEvent("Make Call (attempt or connected)", true);
                // Reset so that the next outgoing call sends request 6004 again.
                ringStarted = false;
                break;
        }
    }

    /**
     * Runs on its own thread. It looks the number up in ContactDatabase, where a non-null result
     * means a contact, and records the result on the incoming or outgoing event according to the
     * flag.
     */
    static class CallerTypeReporter implements Runnable {
        private String number;
        private boolean incoming;

        private CallerTypeReporter(String number, boolean incoming){
            this.number = number;
            this.incoming = incoming;
        }

        @Override
        public void run() {
            ContactAddress contact = ContactDatabase.findByAddress(number);
            boolean isContact = contact != null;

            if (incoming) {
                if (isContact) {
                    FlurryManager2.getInstance().recordParameter("Receive Call", "caller type", "contact");
                } else {
                    FlurryManager2.getInstance().recordParameter("Receive Call", "caller type", "non-contact");
                }
            } else {
                if (isContact) {
                    FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "recipient type", "contact");
                } else {
                    FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "recipient type", "non-contact");
                }
            }
        }
    }
}
