/*
 * Runs delayed tasks on a ScheduledThreadPoolExecutor, with two threads by default, wrapping each
 * task in ExceptionSafeRunnable so failures are logged. A volatile stop flag makes schedule drop
 * new work once stop, shutdown or shutdownNow has been called; tasks already queued or running are
 * left to the executor. shutdown waits up to 30 seconds before forcing the executor down, while
 * shutdownNow forces it at once and then waits at most 250 ms.
 */
package com.galvidex.voice.client;

import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.system.ScheduledTaskRunner;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class ServiceTaskRunner implements ScheduledTaskRunner {

	private static final PTAPILogger LOGGER = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), ServiceTaskRunner.class.getSimpleName() + " : ");

	private static final int THREAD_POOL_THREAD_COUNT = 2;
	private static final int SHORT_SHUTDOWN_WAIT_TIMEOUT_MSECS = 250;
	private static final int LONG_SHUTDOWN_WAIT_TIMEOUT_MSECS = 30000;

	private final ScheduledExecutorService mScheduledExecutorService;
	/**
	 * Volatile because stop may run on one thread while schedule runs on pool threads, for example
	 * from tasks that reschedule themselves.
	 */
	private volatile boolean mIsStopped;

	public ServiceTaskRunner() {
		mScheduledExecutorService =
				new ScheduledThreadPoolExecutor(THREAD_POOL_THREAD_COUNT);
        mIsStopped = false;
	}

	public ServiceTaskRunner(int threadPoolThreadCount) {
		mScheduledExecutorService =
				new ScheduledThreadPoolExecutor(threadPoolThreadCount);
		mIsStopped = false;
	}

	@Override
	public void schedule(Runnable runnable, int delay, TimeUnit delayTimeUnit) {
		// Requests after stop are logged and dropped. shutdown and shutdownNow set the flag before
		// closing the executor, so later calls end up here and are not handed to the closed
		// executor.
		if(!mIsStopped) {
			mScheduledExecutorService.schedule(new ExceptionSafeRunnable(runnable),
					delay, delayTimeUnit);
		} else {
			LOGGER.log(Level.INFO, "Ignoring schedule request, currently shutting down");
		}
	}

	/**
	 * Once stopped, schedule() will ignore all requests, but currently running scheduled tasks
	 * will be allowed to continue running
	 */
	@Override
	public void stop() {
		mIsStopped = true;
	}

	@Override
	public boolean isStopped() {
		return mIsStopped;
	}

	public void shutdown() {
        stop();
		// With the executor's default policy, delayed tasks already queued still run after
		// shutdown, so the wait below can last up to the full 30 seconds.
		mScheduledExecutorService.shutdown();

		try {
			mScheduledExecutorService.awaitTermination(LONG_SHUTDOWN_WAIT_TIMEOUT_MSECS,
					TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Don't care
		}

		// Interrupts whatever is still running once the wait ends or is interrupted.
		mScheduledExecutorService.shutdownNow();
	}

	public void shutdownNow() {
        stop();
		// Cancels queued delayed tasks and interrupts running ones; the short wait below gives
		// them up to 250 ms to finish.
		mScheduledExecutorService.shutdownNow();

		try {
			mScheduledExecutorService.awaitTermination(SHORT_SHUTDOWN_WAIT_TIMEOUT_MSECS,
					TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Don't care
		}
	}

	/**
	 * Logs any throwable and rethrows it wrapped. The executor keeps that exception in the
	 * ScheduledFuture, which schedule discards, so the log entry is the only visible trace.
	 */
	final class ExceptionSafeRunnable implements Runnable {

		private final Runnable mWrappedRunnable;

		ExceptionSafeRunnable(Runnable runnable) {
			mWrappedRunnable = runnable;
		}

		@Override
		public void run() {
			try {
				mWrappedRunnable.run();
			}
			catch(Throwable exception) {
				LOGGER.log(Level.SEVERE, "Scheduled runnable threw an exception", exception);
				throw new RuntimeException("Scheduled runnable failed", exception);
			}
		}
	}
}
