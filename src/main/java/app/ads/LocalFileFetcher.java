/*
 * Loads a file from the app's private storage as a UTF-8 string for the asynchronous loader,
 * giving null when opening or reading fails.
 */
package app.ads;

import android.content.Context;

import java.io.FileInputStream;

class LocalFileFetcher<ResultData> extends AsyncLoader<ResultData> {

    LocalFileFetcher(Context context, FetcherCallback<ResultData> callback) {
        super(context, callback);
    }

    @Override
    String fetch(String filename) {
        String result = null;
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(filename);
            // Sizes the buffer from available() and reads once, so the result holds what that
            // single read returns.
            byte[] buf = new byte[fin.available()];
            fin.read(buf);
            result = new String(buf, "UTF-8");
        } catch (Exception e) {
            Logger3.log(2, 1024, "IALocalFileFetcher", "Failed reading local configuration file: " + e.getMessage());
        } finally {
            // The stream is closed even after a read failure; a failed close is only logged.
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    Logger3.log(2, 1024, "IALocalFileFetcher", "Failed closing local configuration file: " + e.getMessage());
                }
            }
        }
        return result;
    }
}
