/*
 * Runs crash-reporter setup as a task. If initialize accepts the context and threshold, the task
 * starts the crash handler, and any exception is logged.
 */
package app.ads;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import app.ads.u22b;

final class CrashlyticsInitTask extends BaseTask {

  private CrashReporter initializer;
  private Context context;
  private float threshold;
  private CountDownLatch latch;

  CrashlyticsInitTask(CrashReporter initializer, Context context, float threshold,
      CountDownLatch latch) {
    this.initializer = initializer;
    this.context = context;
    this.threshold = threshold;
    this.latch = latch;
  }

  @Override
  public final void run() {
    try {
      if (initializer.initialize(context, threshold)) {
        initializer.crashHandler.start();
      }
    } catch (Exception e) {
      u22b.鷭().櫯().鷭("Crashlytics",
          "Problem encountered during Crashlytics initialization.", e);
    } finally {
      // Counting down in finally releases threads waiting on the latch even when setup fails or
      // throws.
      latch.countDown();
    }
  }
}
