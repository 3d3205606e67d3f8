/*
 * Thread pool whose submit wraps each task in a RequestFuture and queues that wrapper, so callers
 * get back the same future the pool runs.
 */
package app.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class RequestExecutor extends ThreadPoolExecutor {
    public RequestExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // Only Task2 callables are accepted; others fail the cast with ClassCastException.
        RequestFuture future = new RequestFuture((Task2)task);
        this.execute(future);
        return (Future<T>) future;
    }
}
