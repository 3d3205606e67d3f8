/*
 * Dialog click handler reporting a store-picture cancellation through the owning downloader's
 * bridge.
 */
package app.ads;

import android.content.DialogInterface;

import org.json.JSONObject;

class StorePictureCancelListener implements DialogInterface.OnClickListener {

    final PictureDownloader owner;

    StorePictureCancelListener(PictureDownloader pictureDownloader) {
        this.owner = pictureDownloader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends the event with an empty JSON payload, whichever button was clicked.
        this.owner.bridge.send("onStorePictureCanceled", new JSONObject());
    }
}
