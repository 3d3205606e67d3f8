/*
 * Runnable that TapjoyEventHandler posts to report a failed load to its listener on the handler's
 * thread.
 */
package app.ads;

class ContentFailedTask implements Runnable {

    final TapjoyEventHandler owner;

    ContentFailedTask(TapjoyEventHandler _owner) {
        owner = _owner;
    }

    @Override
    public void run() {

        owner.listener.onAdLoadFailed(owner, "load failed");
    }
}
