package app.ads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} that gives the threads it creates numbered names.
 */

final class ThreadNamer implements ThreadFactory {
	private final AtomicInteger threadCount = new AtomicInteger(1);

	public Thread newThread(Runnable r) {
		// Numbers start at 1 and come from an atomic counter, so concurrent callers get distinct
		// names.
		return new Thread(r, "ModernAsyncTask #" + threadCount.getAndIncrement());
	}
}
