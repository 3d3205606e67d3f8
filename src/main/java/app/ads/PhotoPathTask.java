/*
 * Resolves the picked photo's file path off the main thread and hands it to the picker activity,
 * passing null when the path does not name an existing file.
 */
package app.ads;

import android.os.AsyncTask;

import java.io.File;

class PhotoPathTask extends AsyncTask {
    final PhotoPickerRunnable task;

    PhotoPathTask(PhotoPickerRunnable pickerRunnable) {
        super();
        task = pickerRunnable;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // The raw params array is cast to Void[], so the task must be executed with a Void array.
        return doWork((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPathReady((String) result);
    }

    protected String doWork(Void... params) {
        String path = PhoneUtils.getPath(task.activity, task.intent.getData());
        if (!(new File(path)).exists())
            path = null;
        return path;
    }

    /**
     * Runs from onPostExecute, so onPhotoPicked is called on the main thread.
     */
    protected void onPathReady(String path) {
        task.activity.onPhotoPicked(path);
    }
}
