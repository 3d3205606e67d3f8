/*
 * Thread pool whose submit wraps each Callable in a PrioritizedTask before executing it, so a
 * priority queue passed to the constructor can order the queued work.
 */
package app.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor
{
    public PriorityExecutor(final int n, final int n2, final long n3, final TimeUnit timeUnit, final BlockingQueue<Runnable> blockingQueue) {
        super(n, n2, n3, timeUnit, blockingQueue);
    }
    
    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        // Every submitted Callable must be a Request2, or the cast throws ClassCastException.
        final PrioritizedTask prioritizedTask = new PrioritizedTask((Request2)task);
        this.execute(prioritizedTask);
        return (Future<T>)prioritizedTask;
    }
}
