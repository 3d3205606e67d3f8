/*
 * Starts a PhotoPathTask for the held activity and picker result intent. The task reads both
 * fields back through this runnable to resolve the chosen image's path.
 */
package app.ads;

import android.content.Intent;

import com.galvidex.sideline.activities.base.PhotoPickerActivity;

public class PhotoPickerRunnable implements Runnable {
    final PhotoPickerActivity activity;
    final Intent intent;

    public PhotoPickerRunnable(PhotoPickerActivity pickerActivity, Intent data) {
        activity = pickerActivity;
        intent = data;
    }

    @Override
    public void run() {
        PhoneUtils.executeTask(new PhotoPathTask(this), new Void[0]);
    }
}
