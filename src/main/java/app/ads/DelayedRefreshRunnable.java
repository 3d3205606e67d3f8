/*
 * Refreshes the listener's recents view with the arguments 3 and true each time it runs.
 */
package app.ads;

class DelayedRefreshRunnable implements Runnable {
    final RecentsMessageListener host;

    DelayedRefreshRunnable(RecentsMessageListener listener) {
        host = listener;
    }

    @Override
    public void run() {
        host.recents.refresh(3, true);
    }
}
