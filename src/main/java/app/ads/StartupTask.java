/*
 * Background task that starts the shared StartupController and then releases its latch, whether or
 * not the start succeeds.
 */
package app.ads;

import android.os.AsyncTask;

import java.io.IOException;

final class StartupTask extends AsyncTask {
    StartupTask() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return startController((Void[]) params);
    }

    protected Void startController(Void... params) {
        try {
            StartupController.instance.start();
        } catch (PlayServicesRepairException e) {
            // A repair failure also sets repairRequired, so waiters can tell it apart from other
            // failures.
            StartupController.repairRequired = true;
            StartupController.instance = null;
        } catch (IOException e2) {
            // Each caught failure clears the instance, so waiters see null instead of a
            // half-started controller.
            StartupController.instance = null;
        } catch (InitException e3) {
            StartupController.instance = null;
        }
        // This runs after success or any of the caught failures, so threads waiting on the latch
        // are released.
        StartupController.latch.countDown();
        return null;
    }
}
