package app.ads;

import android.app.Application;

import app.ads.u22b;

final class LifecycleBinder {
  final u22b core;

  private LifecycleBinder(u22b core) {
    this.core = core;
  }

  /**
   * Registers activity lifecycle callbacks for the given application, if any.
   */
  static void registerCallbacks(LifecycleBinder binder, Application application) {
    // A null application is ignored: no callbacks are registered and nothing is thrown.
    if (application != null) {
      application.registerActivityLifecycleCallbacks(new ActivityCallbacks(binder));
    }
  }
}
