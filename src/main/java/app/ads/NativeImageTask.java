/*
 * Fetches the icon and every non-empty media image of a native ad, counting requests and callbacks
 * under the object's lock. It releases the shared semaphore once all requested fetches have called
 * back. load returns a NativeAdStoreTask as the next state on both paths, and isComplete tells the
 * waterfall whether every image arrived.
 */
package app.ads;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Downloads images associated with the native content
 */
public class NativeImageTask extends AdLoadTask {
    private Semaphore semaphore;
    protected NativeAd adData;
    private AdRequest2 adNetwork;
    protected AdConfig config;
    /**
     * Built once in the constructor from the click URL and each media item's id; subclasses check
     * these before loading.
     */
    protected List<Uri> imageUris;
    private int requestedCount;
    private int completedCount;
    private int failedCount;
    /**
     * Set after the last fetch is started; until then a callback cannot release, since more
     * fetches may still be added.
     */
    private boolean allRequested;

    public NativeImageTask(AdConfig config, AdRequest2 adNetwork, NativeAd adData, Semaphore semaphore) {
        this.semaphore = semaphore;
        this.adData = adData;
        this.adNetwork = adNetwork;
        this.config = config;
        this.imageUris = createImageUris();
    }

    @Override
    public AdLoader2 load() {
        if (shouldLoadImages()) {

            loadImage(adData.getIcon());

            if (adData.getMediaList() != null) {
                for (AdRequestRecord media : adData.getMediaList()) {
                    if (!TextUtils.isEmpty(media.getAdn())) {
                        loadImage(media.getAdn());
                    }
                }
            }
            // If each fetch calls back once, exactly one release happens: here when every callback
            // already arrived, as with synchronous fetches, or otherwise in the last callback.
            markAllRequested();
        } else {
            semaphore.release();
        }

        return new NativeAdStoreTask(config.getContext(), adNetwork, adData);
    }

    @Override
    public boolean isComplete() {
        // Three requested and three completed with one null bitmap gives false, while Flurry, with
        // nothing requested, gives true.
        return completedCount == requestedCount && failedCount == 0;
    }

    private synchronized void loadImage(String imageUrl) {
        ++requestedCount;
        config.fetchImage(imageUrl, 0, 0, new ImageLoadCallback(this, imageUrl));
    }

    synchronized void onImageLoaded(Bitmap bitmap) {
        ++completedCount;

        if(bitmap == null) {
            ++failedCount;
        }

        if (allRequested && completedCount == requestedCount) {
            semaphore.release();
        }
    }

    private synchronized void markAllRequested() {
        allRequested = true;
        if (completedCount == requestedCount) {
            semaphore.release();
        }
    }

    private boolean shouldLoadImages() {
        // Flurry ads are not pre-cached
        return adNetwork.getNetworkType() != AdNetworkType.Flurry;
    }

    protected List<Uri> createImageUris() {
        List<Uri> uris = new LinkedList<>();

        if (!TextUtils.isEmpty(adData.getClickUrl())) {
            uris.add(Uri.parse(adData.getClickUrl()));
        }

        if (adData.getMediaList() != null) {
            for (AdRequestRecord media : adData.getMediaList()) {
                uris.add(Uri.parse(media.getAdId()));
            }
        }

        return uris;
    }
}
