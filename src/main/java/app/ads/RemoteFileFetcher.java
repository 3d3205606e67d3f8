/*
 * Downloads a URL over HTTP as a UTF-8 string for the asynchronous loader, sending the SDK user
 * agent with three-second connect and read timeouts. Only a 200 response fills the result; other
 * statuses and any exception give an empty string, never null.
 */
package app.ads;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RemoteFileFetcher<ResultData> extends AsyncLoader<ResultData> {
    private final byte[] BUFFER = new byte[1024];

    RemoteFileFetcher(Context context, FetcherCallback<ResultData> callback) {
        super(context, callback);
    }

    @Override
    String fetch(String url) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        StringBuilder strBuilder = new StringBuilder();
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("User-Agent", Story.getInstance().getUserAgent());
            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            in = new BufferedInputStream(urlConnection.getInputStream());
            // The status is read after the input stream is opened, so an error thrown while
            // opening skips straight to the catch.
            int statusCode = urlConnection.getResponseCode();
            Logger3.log(2, 1024, "IARemoteFileFetcher", "Got response " + statusCode + " When fetching " + url);
            if (statusCode == 200) {
                int responseBytesRead;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                // Reads until read returns zero or -1, copying only the bytes read each time.
                while((responseBytesRead = in.read(buffer)) > 0) {
                    responseBytes.write(buffer, 0, responseBytesRead);
                    buffer = BUFFER;
                }
                strBuilder.append(responseBytes.toString("utf-8"));
            }
        } catch (Exception e) {
            Logger3.log(2, 1024, "IARemoteFileFetcher", "Failed getting remote file " + url + ": " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                // Disconnects on every path, including failures, once a connection object exists.
                urlConnection.disconnect();
            }
        }
        return strBuilder.toString();
    }
}
