/*
 * Runnable that TapjoyEventHandler posts when Tapjoy content appears. It logs a load only while
 * the full-screen manager has an active queue.
 */
package app.ads;

class ContentShownTask implements Runnable {

    final TapjoyEventHandler owner;

    ContentShownTask(TapjoyEventHandler _owner) {
        owner = _owner;
    }

    @Override
    public void run() {

        if (FullScreenAdManager.getInstance().hasActiveQueue()) {
            owner.listener.logAdLoaded(owner, "load finish");
        }
    }
}
