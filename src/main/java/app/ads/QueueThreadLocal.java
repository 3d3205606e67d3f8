/*
 * Thread-local whose first get on each thread creates a fresh, empty ConcurrentLinkedQueue, so
 * threads never share a queue.
 */
package app.ads;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread local queue provider.
 *
 */
final class QueueThreadLocal extends ThreadLocal
{

    QueueThreadLocal(ExecutorHolder executorholder)
    {
    }

    @SuppressWarnings("unchecked")
	protected final Object initialValue()
    {
        return new ConcurrentLinkedQueue();
    }

    
    
}
