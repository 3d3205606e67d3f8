package app.ads;

/**
 * Posted by AdManager once the ad-server parameters are applied: sets up the Inneractive story
 * SDK with them.
 */
public class DeferredSaveTask implements Runnable {
    private final AdManager manager;

    public DeferredSaveTask(AdManager manager, boolean refresh) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.initInneractive();
    }
}
