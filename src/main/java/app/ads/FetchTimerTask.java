/*
 * Timer task that releases the given semaphore when it runs, letting a waiting ad load continue;
 * the loader reference is only stored.
 */
package app.ads;

import java.util.TimerTask;
import java.util.concurrent.Semaphore;

class FetchTimerTask extends TimerTask {
    final PingerLoader loader;
    final Semaphore lock;

    FetchTimerTask(PingerLoader loader, Semaphore lock) {
        this.loader = loader;
        this.lock = lock;
    }

    @Override
    public void run() {
        lock.release();
    }
}
