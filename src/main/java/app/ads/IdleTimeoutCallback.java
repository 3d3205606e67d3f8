/*
 * Runnable adapter that reports the idle timeout by calling the manager's onIdle.
 */
package app.ads;

class IdleTimeoutCallback implements Runnable {

    final UserInteractionManager manager;

    IdleTimeoutCallback(UserInteractionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.onIdle();
    }
}
