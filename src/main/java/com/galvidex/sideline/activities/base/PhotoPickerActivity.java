package com.galvidex.sideline.activities.base;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.ads.PhotoPickerRefreshRunnable;
import app.ads.PhotoPickerRunnable;

/**
 * Base of a screen that lets the user pick photos: a picked image is resolved to a file path off
 * the main thread, kept, and the subclass shows the photos picked so far.
 */
public abstract class PhotoPickerActivity extends TFActivity {

    private List<String> photos = new ArrayList<String>();

    public static List<String> getPhotos(PhotoPickerActivity activity) {
        return activity.photos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            handler.post(new PhotoPickerRunnable(this, data));
        }
    }

    /**
     * path is null when the picked image has no file on the device.
     */
    public void onPhotoPicked(String path) {
        if (path != null) {
            photos.add(path);
            handler.post(new PhotoPickerRefreshRunnable(this));
        }
    }

    public abstract void refreshPhotos(List<String> photos);
}
