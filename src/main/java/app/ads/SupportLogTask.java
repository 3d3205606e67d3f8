/*
 * Exports the log file in the background. Then, on the main thread, it closes the Support screen's
 * dialog 1 and opens Logs with the log file path and the logger level's name.
 */
package app.ads;

import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.sideline.activities.Logs;
import com.galvidex.sideline.activities.Support;

public class SupportLogTask extends AsyncTask {
    final Support activity;

    public SupportLogTask(Support support) {
        activity = support;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // The raw params array is cast to Void[], so the task must be executed with a Void array.
        return doWork((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showLogs((Void) result);
    }

    protected Void doWork(Void... params) {
        FileLogger.getInstance().exportLog(AccountManagerHolder.getInstance4().getLogFilePath());
        return null;
    }

    protected void showLogs(Void result) {
        try {
            super.onPostExecute(result);
            try {
                // Reflection calls Support.removeDialog(int). An exception thrown inside that
                // method arrives wrapped in InvocationTargetException, and getCause unwraps it so
                // the original propagates.
                Class.forName("com.galvidex.sideline.activities.Support").getMethod("removeDialog", new Class[] { Integer.TYPE }).invoke(activity, new Object[] { Integer.valueOf(1) });
            } catch (Throwable throwable) {
                throw throwable.getCause();
            }
            Intent intent = new Intent(activity, Logs.class);
            intent.putExtra("log_file_path", AccountManagerHolder.getInstance4().getLogFilePath());
            intent.putExtra("log_level", AccountManagerHolder.getInstance4().getLoggerLevel().getName());
            try {
                // startActivity is also invoked reflectively, and its exception is unwrapped in
                // the same way.
                Class.forName("com.galvidex.sideline.activities.Support").getMethod("startActivity", new Class[] { Intent.class }).invoke(activity, new Object[] { intent });
            } catch (Throwable error) {
                throw error.getCause();
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves through rethrow, so showLogs needs no
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at run time, so the same object is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
