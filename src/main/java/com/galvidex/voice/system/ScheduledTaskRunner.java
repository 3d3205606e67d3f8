package com.galvidex.voice.system;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks later on the service's threads.
 */
public interface ScheduledTaskRunner {

    void schedule(Runnable runnable, int delay, TimeUnit delayTimeUnit);

    void stop();

    boolean isStopped();
}
