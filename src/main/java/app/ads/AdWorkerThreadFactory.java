/*
 * Creates threads named "AdWorker #1", "AdWorker #2" and so on, in creation order.
 */
package app.ads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AdWorkerThreadFactory implements ThreadFactory {
    /**
     * AtomicInteger keeps the numbers unique when several threads ask for new threads at once.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    AdWorkerThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AdWorker #" + this.threadCount.getAndIncrement());
    }
}
