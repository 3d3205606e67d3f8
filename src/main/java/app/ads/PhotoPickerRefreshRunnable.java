/*
 * Reloads the picker's photos: it fetches them with PhotoPickerActivity.getPhotos and passes them
 * straight to refreshPhotos on the same activity.
 */
package app.ads;

import com.galvidex.sideline.activities.base.PhotoPickerActivity;

public class PhotoPickerRefreshRunnable implements Runnable {
    final PhotoPickerActivity activity;

    public PhotoPickerRefreshRunnable(PhotoPickerActivity pickerActivity) {
        activity = pickerActivity;
    }

    @Override
    public void run() {
        activity.refreshPhotos(PhotoPickerActivity.getPhotos(activity));
    }
}
