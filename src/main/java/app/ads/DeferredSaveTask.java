package app.ads;

/**
 * Posted by AdManager once the ad-server parameters are applied: sets up the Inneractive story
 * SDK with them and, after a fresh connect (refresh), connects Tapjoy, which the app's foreground
 * start leaves to the connect it makes.
 */
public class DeferredSaveTask implements Runnable {
    private final AdManager manager;
    private final boolean refresh;

    public DeferredSaveTask(AdManager manager, boolean refresh) {
        this.manager = manager;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        manager.initInneractive();
        if (refresh) {
            manager.initTapjoy();
        }
    }
}
