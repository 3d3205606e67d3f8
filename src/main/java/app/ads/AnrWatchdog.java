package app.ads;

/**
 * Watches the main thread for stalls ("application not responding").
 */
public class AnrWatchdog {

    /**
     * The kinds of stall, each with the time the main thread must be blocked for it.
     */
    public enum AnrEvent {
        SHORT(2000L), LONG(5000L);

        private final long waitTime;

        AnrEvent(long waitTime) {
            this.waitTime = waitTime;
        }

        public long getWaitTime() {
            return waitTime;
        }
    }
}
