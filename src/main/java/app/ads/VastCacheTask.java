/*
 * Downloads the chosen VAST media file into the per-ad-type cache file and, once the copy
 * finishes, saves the network's raw JSON and VAST document as the cached info. Any failure clears
 * the info, deletes the file and returns a refresh scheduled one second later. Failures include an
 * empty or malformed URL and a parent directory that cannot be made.
 */
package app.ads;

import android.content.Context;

import com.galvidex.adlib.ui.AdView.AdType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class VastCacheTask extends AdLoader2 {

    private boolean stored;

    private Context context;
    private AdRequest2 adNetwork;
    private AdPreferences session;
    private String vastDocument;
    private String mediaUrl;

    public VastCacheTask(Context context, AdPreferences session, AdRequest2 adNetwork, String vastDocument, String mediaUrl) {
        this.context = context;
        this.session = session;
        this.adNetwork = adNetwork;
        this.vastDocument = vastDocument;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public AdLoader2 load() {
        AdType adType = adNetwork.getTargeting().getAdType();

        AppLogger.getInstance().logInfo(adNetwork.getTargeting().getWaterfall(), "Storing " + adType + " vast ad: " + adNetwork.getNetworkType());

        // The old info is cleared and the old file deleted first, so a failed download never
        // leaves the previous ad looking cached.
        session.setCachedVastInfo(adType, null);

        File videoFile = VastCache.getCacheFile(adType);
        videoFile.delete();

        OutputStream output = null;
        InputStream input = null;

        try {
            URL url = new URL(mediaUrl);

            if (videoFile.getParentFile().exists() || videoFile.getParentFile().mkdirs()) {

                videoFile.createNewFile();

                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(videoFile);

                // Copied in 1024-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // Set only after the whole stream was copied; stored then decides the outcome
                // below.
                session.setCachedVastInfo(adType, new CachedVast(adNetwork.getRawJson(), vastDocument));
                stored = true;
            }
        } catch(Exception ex){
            ex.printStackTrace();
        } finally{
            // Output is flushed and closed before input, and an error here is only printed and
            // does not change stored.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

        if (!stored) {
            AppLogger.getInstance().logInfo(adNetwork.getTargeting().getWaterfall(), "Failed to store vast ad: " + adNetwork.getNetworkType());
            session.setCachedVastInfo(adType, null);
            videoFile.delete();
            return new AdRefreshScheduler(context, adNetwork.getTargeting().getWaterfall(), 1000L);
        } else {
            AppLogger.getInstance().logInfo(adNetwork.getTargeting().getWaterfall(), "Stored vast ad: " + adNetwork.getNetworkType());
        }

        return null;
    }
}
