// Stand-in for the Google mobile ads SDK's store-picture command handler (the MRAID storePicture
// command): the fields and the request builder its dialog listeners use.
package app.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;

class PictureDownloader {

    /** The ad web view the command came from; events go back to its script. */
    interface Bridge {
        void send(String event, JSONObject data);
    }

    Bridge bridge;
    Context context;

    DownloadManager.Request createRequest(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
        return request;
    }
}
