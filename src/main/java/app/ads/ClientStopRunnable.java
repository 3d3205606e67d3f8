package app.ads;

/**
 * Stops an enclosed ReportWebClient instance when its run method is invoked
 */
class ClientStopRunnable implements Runnable {
    final NativeAdHelper.ReportWebClient client;

    /**
     * Creates a new instance of this runnable with the specified client to terminate
     * @param client client to terminate
     */
    ClientStopRunnable(NativeAdHelper.ReportWebClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // This runs 5000 ms after startReport and ends the report whether or not the page has
        // finished.
        client.stop();
    }
}
